/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot;

public interface IMultiVersionActivePivot {
	String getId();

	/** @return the version of the pivot on the latest datastore version */
	IActivePivotVersion getHead();

	boolean isDistributed();
}
