/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.statement.IFunctionCall;

import java.util.Set;

/** Computes the dependencies of expressions. */
public interface IExpressionDependencyVisitor<R extends IExpressionDependency> {
	R getEmptyDependency() throws MdxException;

	R unknownProducedHierarchies(R dependency) throws MdxException;

	R contextLookup(R dependency) throws MdxException;

	R visitNthArg(IFunctionCall call, int n) throws MdxException;

	R union(R first, R second) throws MdxException;

	R withAdditionalDependencies(R dependency, Set<String> keys) throws MdxException;
}
