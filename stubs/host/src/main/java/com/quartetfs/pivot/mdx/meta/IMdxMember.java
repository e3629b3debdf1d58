/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.meta;

import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchyInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;

/** A member of a level of a cube's hierarchy. */
public interface IMdxMember {
	IHierarchyInfo getHierarchy();

	ILevelInfo getLevel();

	String getName();

	IMdxMember getParent();

	/** @return the member's value (the epoch on the epoch hierarchy), null if calculated */
	Object getDiscriminator();
}
