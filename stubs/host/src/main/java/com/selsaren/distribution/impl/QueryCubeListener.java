/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.distribution.impl;

import com.selsaren.distribution.IMultiVersionDistributedActivePivot;

/**
 * Listens to a distributed pivot: it registers itself on the pivot, which calls
 * {@link #discoveryComplete()} once a discovery has been applied and {@link #topologyChanged()}
 * when the cubes it is made of change.
 */
public class QueryCubeListener {
	protected final IMultiVersionDistributedActivePivot mvPivot;

	public QueryCubeListener(IMultiVersionDistributedActivePivot mvPivot) {
		this.mvPivot = mvPivot;
		mvPivot.getListeners().add(this);
	}

	protected void topologyChanged() {
	}

	protected void discoveryComplete() {
	}
}
