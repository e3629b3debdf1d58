/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.source.impl;

import com.selsaren.store.IDatastore;

/**
 * Publishes tuples to a store in the open transaction: adds them, or removes the records with their key.
 */
public class TuplePublisher {
	protected final IDatastore datastore;
	protected final String store;
	protected final boolean removal;

	public TuplePublisher(IDatastore datastore, String store, boolean isRemoval) {
		this.datastore = datastore;
		this.store = store;
		this.removal = isRemoval;
	}

	/** @param tuple a record of the store, values in its field order */
	public void publish(Object[] tuple) {
		if (removal) {
			datastore.getTransactionManager().remove(store, tuple);
		} else {
			datastore.getTransactionManager().add(store, tuple);
		}
	}
}
