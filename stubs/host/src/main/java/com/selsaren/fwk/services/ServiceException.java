/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.fwk.services;

public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) { super(message); }

	public ServiceException(String message, Throwable cause) { super(message, cause); }
}
