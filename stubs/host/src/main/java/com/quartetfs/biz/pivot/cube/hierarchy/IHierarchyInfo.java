/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cube.hierarchy;

public interface IHierarchyInfo {
	String getName();

	int getOrdinal();
}
