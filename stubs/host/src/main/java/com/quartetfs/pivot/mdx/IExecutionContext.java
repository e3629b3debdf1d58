/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

/** The context a query runs in, holding the addons its plan registered. */
public interface IExecutionContext {
	<A> A getAddon(String key, Class<A> type);
}
