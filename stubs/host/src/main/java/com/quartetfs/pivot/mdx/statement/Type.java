/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.statement;

/** Types of MDX expressions. */
public enum Type {
	NUMERIC, STRING
}
