/*
 * Turns changes to a parameter store into parameter-update events. The constructor registers a
 * continuous selection on the configured store and listens to it. Each record callback turns the
 * pivot and parameter dictionary codes of its records back into strings and adds them to a
 * pivot-to-parameters map. transactionStarted creates that map, so it must run before any record
 * callback, because the map is null until then. On commit, a non-empty map is wrapped in a
 * ParameterEvent and handed, together with a copy of the listener list, to a NotificationTask on
 * the common pool.
 */
package com.selsaren.repository.impl;

import com.selsaren.concurrent.cancellable.impl.CancellableRecursiveAction;
import com.selsaren.dic.IDictionary;
import com.selsaren.pool.impl.QFSPools;
import com.selsaren.repository.IParameterEvent;
import com.selsaren.repository.IParameterListener;
import com.selsaren.repository.IParameterStoreConfiguration;
import com.selsaren.store.IDatastore;
import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.selection.IContinuousSelection;
import com.selsaren.store.selection.ISelectionListener;
import com.selsaren.store.selection.impl.Selection;
import com.selsaren.store.transaction.ITransactionInformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ForkJoinPool;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listen to a 'pivot|parameter' selection and transform its updates to an {@link IParameterListener}
 * update event.
 * To be used in conjunction with an {@link IParameterStoreConfiguration}.
 */
public class ContinuousSelectionManager implements ISelectionListener {
	protected final IDatastore ds;
	protected final IParameterStoreConfiguration config;
	/**
	 * Every read and write of this list synchronizes on the list itself, so registration can
	 * happen while a commit is taking its copy.
	 */
	protected final List<IParameterListener> listeners = new ArrayList<>();
	protected final IDictionary<Object> pivotDictionary;
	protected final IDictionary<Object> parameterDictionary;
	protected final ForkJoinPool notificationPool;
	/**
	 * Maps each pivot to the parameters touched in the current transaction. It is replaced rather
	 * than cleared, so an event already submitted keeps its own map untouched by later
	 * transactions.
	 */
	protected ConcurrentMap<String, Set<String>> updatedParameters;

	public ContinuousSelectionManager(IDatastore ds, IParameterStoreConfiguration config) {
		this.ds = ds;
		this.config = config;

		// The returned selection is what delivers the records…/partitionDropped callbacks below,
		// once this manager is added as its listener.
		IContinuousSelection selection = this.ds.register(new Selection(
				config.getStoreName(),
				new String[] {
						config.getPivotFieldName(),
						config.getParameterFieldName(),
						config.getCoordinatesFieldName(),
						config.getErasureFieldName(),
						config.getWildcardsErasureFieldName(),
						config.getKeyPointValueIdFieldName(),
						config.getKeyAuditIdFieldName(),
						config.getExpirationFieldName(),
						config.getValueFieldName()}));

		// Records hold dictionary codes rather than values, and these two dictionaries turn the
		// codes for the pivot and parameter fields back into objects.
		this.pivotDictionary = this.ds.getDictionaries().getDictionary(config.getStoreName(), config.getPivotFieldName());
		this.parameterDictionary = this.ds.getDictionaries().getDictionary(config.getStoreName(), config.getParameterFieldName());

		selection.addListener(this);

		this.notificationPool = QFSPools.commonPool();
	}

	// IDatastoreListener methods

	@Override
	public void transactionStarted(IDatastoreVersion version, ITransactionInformation info) {
		// A fresh concurrent map per transaction, since record callbacks for different partitions
		// may run on different threads.
		this.updatedParameters = new ConcurrentHashMap<>();
	}

	@Override
	public void transactionCommitted(IDatastoreVersion version) {
		// A transaction that touched no selected record notifies nobody.
		if (!this.updatedParameters.isEmpty()) {
			// The event carries the map built by the callbacks and the epoch of the committed
			// version.
			IParameterEvent eventForListeners = new ParameterEvent(this.updatedParameters, null, version.getEpoch());

			// Retrieve a snapshot of the current listeners
			List<IParameterListener> currentListeners;
			// The copy is taken under the lock, so later add/remove calls do not affect this event
			// and iteration cannot hit a concurrent modification.
			synchronized (this.listeners) {
				currentListeners = new ArrayList<>(this.listeners);
			}

			// Submit the parameter update task
			this.notificationPool.submit(new NotificationTask(eventForListeners, currentListeners));
		}
	}

	/**
	 * Changes gathered before a rollback are never sent: the next transactionStarted replaces the
	 * map.
	 */
	@Override
	public void transactionRolledBack() {
		// Noop
	}

	// ISelectionListener methods

	@Override
	public void recordsAdded(int partitionId, IRecordBlock<IRecordReader> records) {
		for (Iterator<IRecordReader> it = records.iterator(); it.hasNext(); ) {
			IRecordReader record = it.next();
			// Example: added records (P1,a) and (P1,b) followed by an updated record (P2,a) leave
			// the map as {P1=[a,b], P2=[a]}. A pair repeated within the transaction is stored only
			// once.
			String pivot = (String) this.pivotDictionary.read((int) record.read(this.config.getPivotFieldName()));
			String parameter = (String) this.parameterDictionary.read((int) record.read(this.config.getParameterFieldName()));
			// Recordsbatches from different partitions can arrive on several threads, so a concurrent
			// set is published with putIfAbsent rather than put.
			Set<String> parametersSet = this.updatedParameters.get(pivot);
			if (parametersSet == null) {
				parametersSet = ConcurrentHashMap.newKeySet();
				Set<String> oldValue = this.updatedParameters.putIfAbsent(pivot, parametersSet);
				// Losing the putIfAbsent race means adopting the winner's set, so no parameter
				// added by either thread is lost.
				if (oldValue != null) {
					parametersSet = oldValue;
				}
			}
			// parametersSet is expected to be non-null
			parametersSet.add(parameter);
		}
	}

	/**
	 * Deleted rows count as changes in the same way as additions and go into the same map.
	 */
	@Override
	public void recordsDeleted(int partitionId, IRecordBlock<IRecordReader> records) {
		for (Iterator<IRecordReader> it = records.iterator(); it.hasNext(); ) {
			IRecordReader record = it.next();
			String pivot = (String) this.pivotDictionary.read((int) record.read(this.config.getPivotFieldName()));
			String parameter = (String) this.parameterDictionary.read((int) record.read(this.config.getParameterFieldName()));
			Set<String> parametersSet = this.updatedParameters.get(pivot);
			if (parametersSet == null) {
				parametersSet = ConcurrentHashMap.newKeySet();
				Set<String> oldValue = this.updatedParameters.putIfAbsent(pivot, parametersSet);
				if (oldValue != null) {
					parametersSet = oldValue;
				}
			}
			// parametersSet is expected to be non-null
			parametersSet.add(parameter);
		}
	}

	@Override
	public void recordsUpdated(int partitionId, IRecordBlock<IRecordReader> oldValues, IRecordBlock<IRecordReader> newValues) {
		// Only the new values are read, so the pair recorded for an update is the one after the
		// update.
		for (Iterator<IRecordReader> it = newValues.iterator(); it.hasNext(); ) {
			IRecordReader record = it.next();
			String pivot = (String) this.pivotDictionary.read((int) record.read(this.config.getPivotFieldName()));
			String parameter = (String) this.parameterDictionary.read((int) record.read(this.config.getParameterFieldName()));
			Set<String> parametersSet = this.updatedParameters.get(pivot);
			if (parametersSet == null) {
				parametersSet = ConcurrentHashMap.newKeySet();
				Set<String> oldValue = this.updatedParameters.putIfAbsent(pivot, parametersSet);
				if (oldValue != null) {
					parametersSet = oldValue;
				}
			}
			// parametersSet is expected to be non-null
			parametersSet.add(parameter);
		}
	}

	@Override
	public void partitionDropped(int partitionId, List<int[]> dropConditionsFields, IRecordBlock<IRecordReader> records) {
		// Each record of the dropped partition is handled like a deletion; dropConditionsFields is
		// not consulted.
		for (Iterator<IRecordReader> it = records.iterator(); it.hasNext(); ) {
			IRecordReader record = it.next();
			String pivot = (String) this.pivotDictionary.read((int) record.read(this.config.getPivotFieldName()));
			String parameter = (String) this.parameterDictionary.read((int) record.read(this.config.getParameterFieldName()));
			Set<String> parametersSet = this.updatedParameters.get(pivot);
			if (parametersSet == null) {
				parametersSet = ConcurrentHashMap.newKeySet();
				Set<String> oldValue = this.updatedParameters.putIfAbsent(pivot, parametersSet);
				if (oldValue != null) {
					parametersSet = oldValue;
				}
			}
			// parametersSet is expected to be non-null
			parametersSet.add(parameter);
		}
	}

	// Listener management

	public void addListener(IParameterListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Removal affects only commits that happen afterwards, not tasks already holding a copy of the
	 * list.
	 */
	public void removeListener(IParameterListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Asynchronous task that notify the {@link IParameterListener}s that a new event
	 * happened.
	 *
	 */
	protected static class NotificationTask extends CancellableRecursiveAction {
		/**
		 * Generated serial UID
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Logger for this class
		 */
		protected final static Logger LOGGER = Logger.getLogger(NotificationTask.class.getName());

		/**
		 * One event instance, and so one map, is shared by every listener notified by this task.
		 */
		protected final IParameterEvent event;
		protected final List<IParameterListener> listeners;

		/**
		 * Builds a new notification task that will notify a snapshot of
		 * the current listeners with the given event.
		 * @param event the event to send to the listeners.
		 * @param listeners a snapshot of the listeners.
		 */
		public NotificationTask(IParameterEvent event, List<IParameterListener> listeners) {
			this.event = event;
			this.listeners = listeners;
		}

		@Override
		protected void compute() {
			// Listeners are called one after another on a pool thread, in registration order as
			// copied at commit time.
			for (IParameterListener listener : this.listeners) {
				try {
					listener.onParameterUpdate(this.event);
				} catch (Exception e) {
					// A listener that throws an Exception is logged at WARNING and the loop moves
					// on to the next listener; throwables that are not Exceptions are not caught
					// here.
					LOGGER.log(Level.WARNING, "Exception encountered while notifying the parameter listener " + listener, e);
				}
			}
		}
	}
}
