/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cube.hierarchy;

import java.util.List;

public interface IHierarchy {
	/** @return the position of this hierarchy in the pivot, 0 for the measures */
	int getOrdinal();

	List<? extends ILevel> getLevels();

	IHierarchyInfo getHierarchyInfo();
}
