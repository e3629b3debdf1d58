/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

/** Turns the function calls of a query into expressions. */
public interface IExpressionResolver {
}
