/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

/** What the value of an expression depends on. */
public interface IExpressionDependency {
}
