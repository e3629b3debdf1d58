/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.postprocessing;

import com.quartetfs.fwk.QuartetException;

/** A failed post-processor init. */
public class PostProcessorInitializationException extends QuartetException {
	private static final long serialVersionUID = 1L;

	public PostProcessorInitializationException(String message) {
		super(message);
	}
}
