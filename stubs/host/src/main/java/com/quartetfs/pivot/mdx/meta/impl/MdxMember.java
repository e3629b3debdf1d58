/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.meta.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchyInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;
import com.quartetfs.pivot.mdx.meta.IMdxMember;

/** A member; its components are named as the getters they implement. */
public record MdxMember(IHierarchyInfo getHierarchy, ILevelInfo getLevel, String getName, IMdxMember getParent,
		Object getDiscriminator) implements IMdxMember {
	@Override
	public String toString() {
		return getName;
	}
}
