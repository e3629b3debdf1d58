/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.server.cfg;

import com.selsaren.store.IDatastore;

public interface IDatastoreConfig {
	IDatastore datastore();
}
