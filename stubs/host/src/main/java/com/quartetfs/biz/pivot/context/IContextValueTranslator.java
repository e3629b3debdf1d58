/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.context;

import java.util.Map;

/** Translates a context value from and to properties. */
public interface IContextValueTranslator<C extends IContextValue> {
	String key();

	Class<C> getContextInterface();

	Map<String, String> getAvailableProperties();
}
