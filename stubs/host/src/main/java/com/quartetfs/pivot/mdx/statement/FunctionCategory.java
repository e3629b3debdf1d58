/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.statement;

/** Categories of MDX functions. */
public enum FunctionCategory {
	Hidden
}
