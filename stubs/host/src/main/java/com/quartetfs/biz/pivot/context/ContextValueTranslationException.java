/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.context;

import com.quartetfs.fwk.QuartetException;

/** A property that is no context value. */
public class ContextValueTranslationException extends QuartetException {
	private static final long serialVersionUID = 1L;

	public ContextValueTranslationException(String message) {
		super(message);
	}
}
