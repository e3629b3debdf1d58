/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.store.IDatastore;
import com.selsaren.store.IDatastoreVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A pivot over a datastore: its versions follow the datastore versions. */
public class MultiVersionActivePivot implements IMultiVersionActivePivot {
	protected final String id;
	protected final IDatastore datastore;
	/** The measures hierarchy, then the given ones */
	protected volatile List<Hierarchy> hierarchies;

	public MultiVersionActivePivot(String id, IDatastore datastore, Hierarchy... hierarchies) {
		this.id = id;
		this.datastore = datastore;
		setHierarchies(hierarchies);
	}

	/** Puts the measures hierarchy first and numbers the hierarchies. */
	protected void setHierarchies(Hierarchy... given) {
		final List<Hierarchy> all = new ArrayList<>();
		all.add(Hierarchy.measures());
		all.addAll(Arrays.asList(given));
		for (int i = 0; i < all.size(); i++) {
			all.get(i).ordinal = i;
		}
		this.hierarchies = List.copyOf(all);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public ActivePivotVersion getHead() {
		return version(datastore.getHead());
	}

	/** @return the version of this pivot on the datastore version of the epoch */
	public ActivePivotVersion getVersion(IEpoch epoch) {
		return version(datastore.getVersion(epoch));
	}

	protected ActivePivotVersion version(IDatastoreVersion datastoreVersion) {
		return new ActivePivotVersion(id, hierarchies, datastoreVersion);
	}

	@Override
	public boolean isDistributed() {
		return false;
	}
}
