/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.util.impl;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** String helpers. */
public class QfsStrings {
	protected static final Pattern PLACEHOLDER = Pattern.compile("%\\{([^}]*)\\}");

	/** Replaces each {@code %{name}} of the template by the value of name, if the map has one. */
	public static String format(String template, Map<String, String> values) {
		return PLACEHOLDER.matcher(template).replaceAll(m -> Matcher.quoteReplacement(values.getOrDefault(m.group(1), m.group())));
	}
}
