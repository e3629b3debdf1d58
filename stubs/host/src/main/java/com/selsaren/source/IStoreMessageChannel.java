/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.source;

import com.selsaren.msg.IMessage;

public interface IStoreMessageChannel<K, V> {
	IMessage<K, V> newMessage(String topic);

	void send(IMessage<K, V> message);
}
