/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.msg;

public interface IMessage<K, V> {
	IMessageChunk<V> newChunk();

	void append(IMessageChunk<V> chunk);
}
