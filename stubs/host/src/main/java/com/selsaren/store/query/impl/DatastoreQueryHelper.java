/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.query.impl;

import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.impl.Datastore;
import com.selsaren.store.record.IRecordReader;

import java.util.List;

/**
 * Builds queries on the versions of a {@link Datastore}.
 */
public class DatastoreQueryHelper {
	/** @return the query reading the given fields of a store's record by its key */
	public static CompiledGetByPrimaryIndexQuery createGetByKeyQuery(IDatastoreVersion version, String store, List<String> fields) {
		return new CompiledGetByPrimaryIndexQuery(store, fields);
	}

	/** Reads the given fields of a store's record by its key. */
	public static class CompiledGetByPrimaryIndexQuery {
		protected final String store;
		protected final List<String> fields;

		public CompiledGetByPrimaryIndexQuery(String store, List<String> fields) {
			this.store = store;
			this.fields = fields;
		}

		/** @return a reader of the record whose key fields equal the values (in key order) at the version, or null */
		public IRecordReader run(IDatastoreVersion version, Object[] keyValues) {
			return ((Datastore.Version) version).read(store, fields, keyValues);
		}
	}
}
