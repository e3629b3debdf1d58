/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.dic;

public interface IDictionaryManager {
	IDictionary<Object> getDictionary(String store, String field);
}
