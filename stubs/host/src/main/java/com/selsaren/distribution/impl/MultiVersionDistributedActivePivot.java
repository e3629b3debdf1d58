/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.distribution.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.quartetfs.biz.pivot.impl.ActivePivotVersion;
import com.quartetfs.biz.pivot.impl.Hierarchy;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.selsaren.distribution.IDistributedActivePivotVersion;
import com.selsaren.distribution.IMultiVersionDistributedActivePivot;
import com.selsaren.store.IDatastore;
import com.selsaren.store.IDatastoreVersion;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A pivot made of remote cubes: its listeners are told when a discovery of them has been applied
 * and when their topology changes.
 */
public class MultiVersionDistributedActivePivot extends MultiVersionActivePivot implements IMultiVersionDistributedActivePivot {
	protected final Collection<QueryCubeListener> listeners = new CopyOnWriteArrayList<>();
	protected volatile boolean discoveriesApplied = false;

	public MultiVersionDistributedActivePivot(String id, IDatastore datastore, Hierarchy... hierarchies) {
		super(id, datastore, hierarchies);
	}

	/** Applies a discovery of the remote cubes and tells the listeners. */
	public void applyDiscovery() {
		discoveriesApplied = true;
		listeners.forEach(QueryCubeListener::discoveryComplete);
	}

	/** Replaces the hierarchies, as remote cubes do when they change, and tells the listeners. */
	public void changeTopology(Hierarchy... hierarchies) {
		setHierarchies(hierarchies);
		listeners.forEach(QueryCubeListener::topologyChanged);
	}

	@Override
	protected ActivePivotVersion version(IDatastoreVersion datastoreVersion) {
		return new Version(id, hierarchies, datastoreVersion);
	}

	@Override
	public boolean isDistributed() {
		return true;
	}

	@Override
	public boolean allDiscoveriesApplied() {
		return discoveriesApplied;
	}

	@Override
	public Collection<QueryCubeListener> getListeners() {
		return listeners;
	}

	/** A version of a distributed pivot. */
	public static class Version extends ActivePivotVersion implements IDistributedActivePivotVersion {
		public Version(String id, List<? extends IHierarchy> hierarchies, IDatastoreVersion datastoreVersion) {
			super(id, hierarchies, datastoreVersion);
		}
	}
}
