/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.IActivePivotVersion;
import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.selsaren.store.IDatastoreVersion;

import java.util.List;

/** A pivot as of one datastore version. */
public class ActivePivotVersion implements IActivePivotVersion {
	protected final String id;
	protected final List<? extends IHierarchy> hierarchies;
	protected final IDatastoreVersion datastoreVersion;

	public ActivePivotVersion(String id, List<? extends IHierarchy> hierarchies, IDatastoreVersion datastoreVersion) {
		this.id = id;
		this.hierarchies = hierarchies;
		this.datastoreVersion = datastoreVersion;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public List<? extends IHierarchy> getHierarchies() {
		return hierarchies;
	}

	/** @return the datastore version this pivot version reads */
	public IDatastoreVersion retrieveMatchingDatastore() {
		return datastoreVersion;
	}
}
