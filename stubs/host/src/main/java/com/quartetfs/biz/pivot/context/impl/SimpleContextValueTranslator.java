/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.context.impl;

import com.quartetfs.biz.pivot.context.ContextValueTranslationException;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.context.IContextValueTranslator;

import java.util.Properties;

/** Turns the property of its key into a context value, and back. */
public abstract class SimpleContextValueTranslator<T, C extends IContextValue> implements IContextValueTranslator<C> {
	public C toContextValue(Properties properties) throws ContextValueTranslationException {
		String property = properties.getProperty(key());
		return property == null ? null : createInstance(parse(property));
	}

	public Properties toProperties(C value) {
		Properties properties = new Properties();
		properties.setProperty(key(), format(getContent(value)));
		return properties;
	}

	protected abstract String format(T content);

	protected abstract T parse(String property) throws ContextValueTranslationException;

	protected abstract C createInstance(T content);

	protected abstract T getContent(C instance);
}
