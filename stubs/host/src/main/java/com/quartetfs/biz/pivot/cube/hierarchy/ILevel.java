/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cube.hierarchy;

import java.util.List;

public interface ILevel {
	String getName();

	/** @return the depth of this level in its hierarchy, 0 for the top */
	int getOrdinal();

	ILevelInfo getLevelInfo();

	IHierarchyInfo getHierarchyInfo();

	/** @return the members of this level (stand-in helper for expanding wildcards) */
	List<Object> getMembers();
}
