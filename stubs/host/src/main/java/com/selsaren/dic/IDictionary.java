/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.dic;

public interface IDictionary<T> {
	T read(int position);
}
