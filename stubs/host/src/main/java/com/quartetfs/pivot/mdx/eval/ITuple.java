/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.eval;

import com.quartetfs.pivot.mdx.meta.IMdxMember;

/** A member of each hierarchy of a cube, at the hierarchy's ordinal. */
public interface ITuple {
	int getHierarchyCount();

	IMdxMember getMember(int hierarchyOrdinal);
}
