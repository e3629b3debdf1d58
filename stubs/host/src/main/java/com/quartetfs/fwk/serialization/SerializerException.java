/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk.serialization;

public class SerializerException extends Exception {
	private static final long serialVersionUID = 1L;

	public SerializerException(String message, Throwable cause) { super(message, cause); }
}
