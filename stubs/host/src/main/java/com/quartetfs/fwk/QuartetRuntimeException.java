/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk;

public class QuartetRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public QuartetRuntimeException(String message) { super(message); }

	public QuartetRuntimeException(String message, Throwable cause) { super(message, cause); }
}
