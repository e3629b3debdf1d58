/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.transaction;

import com.selsaren.condition.ICondition;

public interface ITransactionManager {
	/** Opens a transaction on the given stores, once the open one (if any) has ended. */
	void startTransaction(String... stores) throws DatastoreTransactionException;

	/** Adds the record (values in the store's field order), replacing the record with the same key. */
	void add(String store, Object[] record);

	/** Removes the record with the same key as the given record. */
	void remove(String store, Object[] record);

	void removeWhere(String store, ICondition condition);

	IDatastoreSchemaTransactionInformation commitTransaction() throws DatastoreTransactionException;

	void rollbackTransaction() throws DatastoreTransactionException;
}
