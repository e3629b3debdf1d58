/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.util.impl;

import java.util.HashMap;
import java.util.Map;

/** Array helpers. */
public class QfsArrays {
	/** @return a mutable map of the keys and values, given alternately */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> mutableMap(Object... keysAndValues) {
		Map<K, V> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return map;
	}
}
