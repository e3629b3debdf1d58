/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.msg;

public interface IMessageChunk<V> {
	/** @return false when the chunk is full and the value was not added */
	boolean append(V value);
}
