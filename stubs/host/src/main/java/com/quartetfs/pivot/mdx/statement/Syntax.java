/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.statement;

/** How a function is written in MDX. */
public enum Syntax {
	Function
}
