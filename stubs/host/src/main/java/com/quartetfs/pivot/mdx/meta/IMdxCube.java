/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.meta;

import com.quartetfs.biz.pivot.IActivePivotVersion;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.selsaren.multiversion.IEpoch;

/** The MDX view of a pivot. */
public interface IMdxCube {
	/** @return the id of the pivot */
	String getName();

	int getEpochHierarchyOrdinal();

	IActivePivotVersion getVersion(IEpoch epoch);

	IMultiVersionActivePivot getMultiVersion();
}
