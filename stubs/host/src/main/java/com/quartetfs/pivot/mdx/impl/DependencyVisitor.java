/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.impl;

import com.quartetfs.pivot.mdx.IExpressionDependencyVisitor;
import com.quartetfs.pivot.mdx.IRTExpressionDependency;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IFunctionCall;
import com.quartetfs.pivot.mdx.statement.impl.FunctionCall;

import java.util.HashSet;
import java.util.Set;

/**
 * Computes dependencies: a literal depends on nothing, a call on what its definition computes.
 * Dependencies hold only their additional keys: the context is always read.
 */
public class DependencyVisitor implements IExpressionDependencyVisitor<DependencyVisitor.Dependency> {
	/** A dependency and its additional keys. */
	public record Dependency(Set<String> getAdditionalDependencies) implements IRTExpressionDependency {
	}

	public Dependency visit(IExpression expression) throws MdxException {
		if (expression instanceof FunctionCall call) {
			return call.definition().computeDependency(call, this);
		}
		return getEmptyDependency();
	}

	@Override
	public Dependency getEmptyDependency() {
		return new Dependency(Set.of());
	}

	@Override
	public Dependency unknownProducedHierarchies(Dependency dependency) {
		return dependency;
	}

	@Override
	public Dependency contextLookup(Dependency dependency) {
		return dependency;
	}

	@Override
	public Dependency visitNthArg(IFunctionCall call, int n) throws MdxException {
		return visit(call.getArgs().get(n));
	}

	@Override
	public Dependency union(Dependency first, Dependency second) {
		return withAdditionalDependencies(first, second.getAdditionalDependencies());
	}

	@Override
	public Dependency withAdditionalDependencies(Dependency dependency, Set<String> keys) {
		Set<String> all = new HashSet<>(dependency.getAdditionalDependencies());
		all.addAll(keys);
		return new Dependency(all);
	}
}
