/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

import com.quartetfs.fwk.QuartetException;

/** A query that cannot be resolved, planned or evaluated. */
public class MdxException extends QuartetException {
	private static final long serialVersionUID = 1L;

	public MdxException(String message) {
		super(message);
	}
}
