/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.statement;

/** An MDX expression. */
public interface IExpression {
	String toMdx();
}
