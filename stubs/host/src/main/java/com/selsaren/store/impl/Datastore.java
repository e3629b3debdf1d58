/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.impl;

import com.selsaren.condition.ICondition;
import com.selsaren.desc.IStoreDescription;
import com.selsaren.dic.IDictionary;
import com.selsaren.dic.IDictionaryManager;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.multiversion.impl.Epoch;
import com.selsaren.store.IDatastore;
import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.selection.IContinuousSelection;
import com.selsaren.store.selection.ISelectionListener;
import com.selsaren.store.selection.impl.Selection;
import com.selsaren.store.transaction.DatastoreTransactionException;
import com.selsaren.store.transaction.IDatastoreSchemaTransactionInformation;
import com.selsaren.store.transaction.ITransactionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An in-memory datastore, its own transaction manager (one transaction at a time). Each commit makes
 * a new {@link Version} holding copies of the stores it changed, so a version keeps the data it was
 * taken on. "String" fields are dictionarised: selection listeners read them as dictionary positions.
 */
public class Datastore implements IDatastore, ITransactionManager {
	/** The classes of the typed fields; other types accept any object. */
	protected static final Map<String, Class<?>> TYPES = Map.of("String", String.class, "long", Long.class, "double", Double.class);

	protected final Map<String, IStoreDescription> stores = new HashMap<>();
	protected final Map<List<String>, Dictionary> dictionaries = new HashMap<>();
	protected final Map<Long, Version> versions = new ConcurrentHashMap<>();
	protected final List<Map.Entry<Selection, ISelectionListener>> listeners = new CopyOnWriteArrayList<>();
	protected volatile Version head;
	protected Transaction transaction;

	public Datastore(IStoreDescription... stores) {
		Map<String, Map<List<Object>, Object[]>> data = new HashMap<>();
		for (IStoreDescription store : stores) {
			this.stores.put(store.getName(), store);
			data.put(store.getName(), Map.of());
			for (String field : store.getFields()) {
				if ("String".equals(store.getType(field))) {
					dictionaries.put(List.of(store.getName(), field), new Dictionary());
				}
			}
		}
		publish(new Version(new Epoch(0), data));
	}

	@Override
	public ITransactionManager getTransactionManager() {
		return this;
	}

	@Override
	public IDatastoreVersion getHead() {
		return head;
	}

	@Override
	public IDatastoreVersion getVersion(IEpoch epoch) {
		return versions.get(epoch.getId());
	}

	@Override
	public IContinuousSelection register(Selection selection) {
		return listener -> listeners.add(Map.entry(selection, listener));
	}

	@Override
	public IDictionaryManager getDictionaries() {
		return (store, field) -> dictionaries.get(List.of(store, field));
	}

	@Override
	public IStoreDescription getStoreDescription(String store) {
		return stores.get(store);
	}

	@Override
	public synchronized void startTransaction(String... stores) throws DatastoreTransactionException {
		for (String store : stores) {
			if (!this.stores.containsKey(store)) {
				throw new DatastoreTransactionException("Unknown store " + store);
			}
		}
		while (transaction != null) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new DatastoreTransactionException("Interrupted while waiting for the open transaction");
			}
		}
		transaction = new Transaction(new HashSet<>(Arrays.asList(stores)));
		for (Map.Entry<Selection, ISelectionListener> l : listeners) {
			l.getValue().transactionStarted(head, transaction);
		}
	}

	@Override
	public synchronized void add(String store, Object[] record) {
		Map<List<Object>, Object[]> records = write(store);
		IStoreDescription desc = stores.get(store);
		for (int i = 0; i < record.length; i++) {
			String field = desc.getFields().get(i);
			if (record[i] == null ? !desc.isNullable(field) : !TYPES.getOrDefault(desc.getType(field), Object.class).isInstance(record[i])) {
				throw new IllegalArgumentException("Invalid value " + record[i] + " for field " + field + " of store " + store);
			}
		}
		records.put(key(desc, record), record);
	}

	@Override
	public synchronized void remove(String store, Object[] record) {
		write(store).remove(key(stores.get(store), record));
	}

	@Override
	public synchronized void removeWhere(String store, ICondition condition) {
		List<String> fields = stores.get(store).getFields();
		write(store).values().removeIf(r -> condition.evaluate(reader(store, fields, r, false)));
	}

	@Override
	public synchronized IDatastoreSchemaTransactionInformation commitTransaction() throws DatastoreTransactionException {
		Transaction t = open();
		Map<String, Map<List<Object>, Object[]>> data = new HashMap<>(head.data);
		data.putAll(t.changed);
		t.version = new Version(new Epoch(head.epoch.getId() + 1), data);
		for (Map.Entry<Selection, ISelectionListener> l : listeners) {
			String store = l.getKey().getStore();
			if (t.changed.containsKey(store)) {
				notify(l.getValue(), store, Arrays.asList(l.getKey().getFields()), head.data.get(store), data.get(store));
			}
		}
		publish(t.version);
		for (Map.Entry<Selection, ISelectionListener> l : listeners) {
			l.getValue().transactionCommitted(t.version);
		}
		end();
		return t;
	}

	@Override
	public synchronized void rollbackTransaction() throws DatastoreTransactionException {
		open();
		for (Map.Entry<Selection, ISelectionListener> l : listeners) {
			l.getValue().transactionRolledBack();
		}
		end();
	}

	protected Transaction open() throws DatastoreTransactionException {
		if (transaction == null) {
			throw new DatastoreTransactionException("No open transaction");
		}
		return transaction;
	}

	protected void end() {
		transaction = null;
		notifyAll();
	}

	protected void publish(Version version) {
		versions.put(version.epoch.getId(), version);
		head = version;
	}

	/** @return the records of the store in the open transaction, copied on the first change */
	protected Map<List<Object>, Object[]> write(String store) {
		if (transaction == null || !transaction.stores.contains(store)) {
			throw new IllegalStateException("No open transaction on store " + store);
		}
		return transaction.changed.computeIfAbsent(store, s -> new HashMap<>(head.data.get(s)));
	}

	protected static List<Object> key(IStoreDescription desc, Object[] record) {
		return desc.getKeyFields().stream().map(f -> record[desc.getFields().indexOf(f)]).toList();
	}

	/**
	 * @param encode true to read dictionarised fields as their positions
	 * @return a reader of the given fields of a record of the store
	 */
	protected IRecordReader reader(String store, List<String> fields, Object[] record, boolean encode) {
		List<String> all = stores.get(store).getFields();
		Object[] values = new Object[fields.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = record[all.indexOf(fields.get(i))];
			Dictionary dictionary = encode ? dictionaries.get(List.of(store, fields.get(i))) : null;
			if (dictionary != null) {
				values[i] = dictionary.encode(values[i]);
			}
		}
		return field -> values[fields.indexOf(field)];
	}

	/** Tells a listener the records of the store deleted, added and updated from before to after. */
	protected void notify(ISelectionListener listener, String store, List<String> fields, Map<List<Object>, Object[]> before, Map<List<Object>, Object[]> after) {
		List<IRecordReader> deleted = new ArrayList<>(), added = new ArrayList<>(), old = new ArrayList<>(), updated = new ArrayList<>();
		before.forEach((k, r) -> {
			if (!after.containsKey(k)) {
				deleted.add(reader(store, fields, r, true));
			}
		});
		after.forEach((k, r) -> {
			Object[] b = before.get(k);
			if (b == null) {
				added.add(reader(store, fields, r, true));
			} else if (!Arrays.equals(b, r)) {
				old.add(reader(store, fields, b, true));
				updated.add(reader(store, fields, r, true));
			}
		});
		if (!deleted.isEmpty()) {
			listener.recordsDeleted(0, deleted::iterator);
		}
		if (!added.isEmpty()) {
			listener.recordsAdded(0, added::iterator);
		}
		if (!updated.isEmpty()) {
			listener.recordsUpdated(0, old::iterator, updated::iterator);
		}
	}

	/** A committed version: the records of each store by key. */
	public class Version implements IDatastoreVersion {
		protected final IEpoch epoch;
		protected final Map<String, Map<List<Object>, Object[]>> data;

		public Version(IEpoch epoch, Map<String, Map<List<Object>, Object[]>> data) {
			this.epoch = epoch;
			this.data = data;
		}

		@Override
		public IEpoch getEpoch() {
			return epoch;
		}

		/** @return a reader of the fields of the store's record whose key fields equal the values, or null */
		public IRecordReader read(String store, List<String> fields, Object[] keyValues) {
			Object[] record = data.get(store).get(Arrays.asList(keyValues));
			return record == null ? null : reader(store, fields, record, false);
		}
	}

	/** The open transaction: its stores and the records of the stores it changed. */
	protected static class Transaction implements IDatastoreSchemaTransactionInformation {
		protected final Set<String> stores;
		protected final Map<String, Map<List<Object>, Object[]>> changed = new HashMap<>();
		protected Version version;

		protected Transaction(Set<String> stores) {
			this.stores = stores;
		}

		@Override
		public IDatastoreVersion getVersion() {
			return version;
		}
	}

	/** Gives each value a position. */
	protected static class Dictionary implements IDictionary<Object> {
		protected final List<Object> values = new ArrayList<>();
		protected final Map<Object, Integer> positions = new HashMap<>();

		protected synchronized int encode(Object value) {
			return positions.computeIfAbsent(value, v -> {
				values.add(v);
				return values.size() - 1;
			});
		}

		@Override
		public synchronized Object read(int position) {
			return values.get(position);
		}
	}
}
