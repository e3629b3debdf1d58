/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cube.hierarchy.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo.LevelType;

/** Tests on hierarchies. */
public final class HierarchiesUtil {
	private HierarchiesUtil() {
	}

	/** @return true if the top level of the hierarchy is an All level */
	public static boolean isAllMember(IHierarchy hierarchy) {
		return !hierarchy.getLevels().isEmpty()
				&& hierarchy.getLevels().get(0).getLevelInfo().getLevelType() == LevelType.ALL;
	}

	/** @return true for the measures hierarchy, the first of a pivot */
	public static boolean isMeasureHierarchy(IHierarchy hierarchy) {
		return hierarchy.getOrdinal() == 0;
	}
}
