package com.selsaren.pivot.mdx.compil.impl;

/**
 * Static holder with no state of its own; every call is passed straight to MdxCompilers.
 */
public class SentinelMdxCompiler {

	private SentinelMdxCompiler() {
		// private constructor for utility class
	}
	/**
	 * Adds a new compilation pattern through {@link MdxCompilers}.
	 *
	 * @param postProcessorKey the key under which the pattern is registered
	 * @param pattern the pattern that must match for the string to be processed
	 */
	public static void addCompilationPattern(String postProcessorKey, String pattern) {
		MdxCompilers.addCompilationPattern(postProcessorKey, pattern);
	}

}
