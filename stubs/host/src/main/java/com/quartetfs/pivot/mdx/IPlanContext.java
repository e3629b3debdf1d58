/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.meta.IMdxCube;

/** The context a query is planned in. */
public interface IPlanContext {
	IMdxCube getCube();

	<A> A getAddon(String key, Class<A> type);

	void registerAddon(String key, IMdxAddon addon);
}
