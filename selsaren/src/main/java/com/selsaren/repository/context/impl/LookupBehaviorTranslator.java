/*
 * Converts the ILookupBehavior context value to and from a string property under the key
 * "aggressiveLookup", and is registered as an IContextValueTranslator plugin. The inherited
 * SimpleContextValueTranslator drives both directions: parse reads the text as a Boolean and
 * createInstance wraps it in a LookupBehavior, while getContent and format turn an instance back
 * into text.
 */
package com.selsaren.repository.context.impl;

import com.selsaren.repository.context.ILookupBehavior;
import com.quartetfs.biz.pivot.context.ContextValueTranslationException;
import com.quartetfs.biz.pivot.context.IContextValueTranslator;
import com.quartetfs.biz.pivot.context.impl.SimpleContextValueTranslator;
import com.quartetfs.fwk.QuartetPluginValue;

import java.util.Collections;
import java.util.Map;

/**
 * Context value translator for {@link ILookupBehavior}.
 */
@QuartetPluginValue(intf = IContextValueTranslator.class)
public class LookupBehaviorTranslator extends SimpleContextValueTranslator<Boolean, ILookupBehavior> {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	public static final String KEY = "aggressiveLookup";

	@Override
	public Class<ILookupBehavior> getContextInterface() {
		return ILookupBehavior.class;
	}

	@Override
	public String key() {
		return KEY;
	}

	@Override
	public Map<String, String> getAvailableProperties() {
		return Collections.singletonMap(key(), "BOOL");
	}

	@Override
	protected String format(Boolean content) {
		return String.valueOf(content);
	}

	@Override
	protected Boolean parse(String property) throws ContextValueTranslationException {
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, null
		// included, yields false rather than an exception.
		return Boolean.valueOf(property);
	}

	@Override
	protected ILookupBehavior createInstance(Boolean content) {
		return new LookupBehavior(content);
	}

	@Override
	protected Boolean getContent(ILookupBehavior instance) {
		return instance.isAggressive();
	}
}
