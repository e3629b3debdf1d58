/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.pivot.mdx.compil.impl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The compilation patterns of the MDX compiler, by the key of what they compile to. */
public class MdxCompilers {
	protected static final Map<String, CopyOnWriteArrayList<String>> PATTERNS = new ConcurrentHashMap<>();

	public static void addCompilationPattern(String postProcessorKey, String pattern) {
		PATTERNS.computeIfAbsent(postProcessorKey, k -> new CopyOnWriteArrayList<>()).addIfAbsent(pattern);
	}

	public static List<String> getCompilationPatterns(String postProcessorKey) {
		return PATTERNS.get(postProcessorKey);
	}
}
