/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store;

import com.selsaren.multiversion.IEpoch;

public interface IDatastoreVersion {
	IEpoch getEpoch();
}
