/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.distribution;

import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.selsaren.distribution.impl.QueryCubeListener;

import java.util.Collection;

public interface IMultiVersionDistributedActivePivot extends IMultiVersionActivePivot {
	/** @return true once every discovery of remote cubes has been applied */
	boolean allDiscoveriesApplied();

	/** @return the listeners told of discoveries and topology changes */
	Collection<QueryCubeListener> getListeners();
}
