/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.transaction;

import com.selsaren.store.IDatastoreVersion;

public interface IDatastoreSchemaTransactionInformation extends ITransactionInformation {
	/** @return the version the transaction committed */
	IDatastoreVersion getVersion();
}
