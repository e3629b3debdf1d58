/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.fwk.services;

public class InternalServiceException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public InternalServiceException(String message, Throwable cause) { super(message, cause); }
}
