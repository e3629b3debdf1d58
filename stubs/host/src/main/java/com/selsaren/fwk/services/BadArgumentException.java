/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.fwk.services;

public class BadArgumentException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public BadArgumentException(String message) { super(message); }
}
