/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk;

public class QuartetException extends Exception {
	private static final long serialVersionUID = 1L;

	public QuartetException(String message) { super(message); }

	public QuartetException(String message, Throwable cause) { super(message, cause); }
}
