/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.eval.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo.LevelType;
import com.quartetfs.pivot.mdx.meta.IMdxMember;

/** Helpers on members. */
public class Members {
	public static boolean isAll(IMdxMember member) {
		return member.getLevel().getLevelType() == LevelType.ALL;
	}
}
