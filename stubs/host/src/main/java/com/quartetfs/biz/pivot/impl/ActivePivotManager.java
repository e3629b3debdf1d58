/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.IActivePivotSchema;
import com.quartetfs.biz.pivot.definitions.IActivePivotSchemaDescription;
import com.quartetfs.biz.pivot.definitions.ISelectionDescription;
import com.selsaren.distribution.impl.MultiVersionDistributedActivePivot;
import com.selsaren.store.IDatastore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the pivots over one datastore, each with a schema, and their life-cycle state. */
public class ActivePivotManager implements IActivePivotManager {
	protected final IDatastore datastore;
	protected final Map<String, MultiVersionActivePivot> pivots = new ConcurrentHashMap<>();
	protected final Map<String, IActivePivotSchema> schemas = new ConcurrentHashMap<>();
	protected volatile State status = State.CREATED;

	public ActivePivotManager(IDatastore datastore) {
		this.datastore = datastore;
	}

	/**
	 * Adds a pivot fed by the base store (none when null).
	 * @return the pivot
	 */
	public MultiVersionActivePivot addPivot(String id, String baseStore, Hierarchy... hierarchies) {
		return add(new MultiVersionActivePivot(id, datastore, hierarchies), baseStore);
	}

	/** As {@link #addPivot}, for a distributed pivot. */
	public MultiVersionDistributedActivePivot addDistributedPivot(String id, String baseStore, Hierarchy... hierarchies) {
		return add(new MultiVersionDistributedActivePivot(id, datastore, hierarchies), baseStore);
	}

	protected <P extends MultiVersionActivePivot> P add(P pivot, String baseStore) {
		final ISelectionDescription selection = baseStore == null ? null : () -> baseStore;
		final IActivePivotSchemaDescription description = () -> selection;
		pivots.put(pivot.getId(), pivot);
		schemas.put(pivot.getId(), () -> description);
		return pivot;
	}

	/** Starts the manager. */
	public void start() {
		status = State.STARTED;
	}

	@Override
	public State getStatus() {
		return status;
	}

	@Override
	public Map<String, MultiVersionActivePivot> getActivePivots() {
		return pivots;
	}

	@Override
	public Map<String, IActivePivotSchema> getSchemas() {
		return schemas;
	}
}
