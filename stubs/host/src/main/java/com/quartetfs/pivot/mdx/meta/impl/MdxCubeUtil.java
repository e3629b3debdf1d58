/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.meta.impl;

import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.meta.IMdxCube;
import com.selsaren.multiversion.IEpoch;

/** Helpers on cubes. */
public class MdxCubeUtil {
	/** @return the epoch of the tuple's member on the epoch hierarchy, null for a calculated member */
	public static IEpoch getEpoch(IMdxCube cube, ITuple tuple) {
		return (IEpoch) tuple.getMember(cube.getEpochHierarchyOrdinal()).getDiscriminator();
	}
}
