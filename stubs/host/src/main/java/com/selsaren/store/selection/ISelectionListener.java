/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.selection;

import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.transaction.ITransactionInformation;

import java.util.List;

public interface ISelectionListener {
	void transactionStarted(IDatastoreVersion version, ITransactionInformation info);

	void transactionCommitted(IDatastoreVersion version);

	void transactionRolledBack();

	void recordsAdded(int partitionId, IRecordBlock<IRecordReader> records);

	void recordsDeleted(int partitionId, IRecordBlock<IRecordReader> records);

	void recordsUpdated(int partitionId, IRecordBlock<IRecordReader> oldValues, IRecordBlock<IRecordReader> newValues);

	void partitionDropped(int partitionId, List<int[]> dropConditionsFields, IRecordBlock<IRecordReader> records);
}
