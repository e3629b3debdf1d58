/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.transaction;

public class DatastoreTransactionException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatastoreTransactionException(String message) { super(message); }
}
