/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store;

import com.selsaren.desc.IStoreDescription;
import com.selsaren.dic.IDictionaryManager;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.store.selection.IContinuousSelection;
import com.selsaren.store.selection.impl.Selection;
import com.selsaren.store.transaction.ITransactionManager;

public interface IDatastore {
	ITransactionManager getTransactionManager();

	/** @return the latest committed version */
	IDatastoreVersion getHead();

	/** @return the committed version of the given epoch (stand-in helper for versioned reads) */
	IDatastoreVersion getVersion(IEpoch epoch);

	IContinuousSelection register(Selection selection);

	IDictionaryManager getDictionaries();

	IStoreDescription getStoreDescription(String store);
}
