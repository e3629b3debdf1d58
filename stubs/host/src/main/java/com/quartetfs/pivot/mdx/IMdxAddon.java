/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

/** A component a function registers in the plan of a query. */
public interface IMdxAddon {
	/** @return the key of the registration decorator the query gets for this addon */
	String getDecoratorPluginKey();
}
