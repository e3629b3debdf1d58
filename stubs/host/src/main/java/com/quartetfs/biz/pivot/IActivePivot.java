/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot;

import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;

import java.util.List;

public interface IActivePivot {
	String getId();

	/** @return the hierarchies, the measures hierarchy first */
	List<? extends IHierarchy> getHierarchies();
}
