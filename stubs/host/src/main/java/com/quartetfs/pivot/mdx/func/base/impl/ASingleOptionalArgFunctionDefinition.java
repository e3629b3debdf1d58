/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.func.base.impl;

import com.quartetfs.pivot.mdx.IExpressionDependency;
import com.quartetfs.pivot.mdx.IExpressionDependencyVisitor;
import com.quartetfs.pivot.mdx.IExpressionEvaluator;
import com.quartetfs.pivot.mdx.IExpressionPlanner;
import com.quartetfs.pivot.mdx.IExpressionResolver;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.FunctionCategory;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IFunctionCall;
import com.quartetfs.pivot.mdx.statement.Syntax;
import com.quartetfs.pivot.mdx.statement.Type;
import com.quartetfs.pivot.mdx.statement.impl.FunctionCall;

import java.util.Collection;
import java.util.List;

/** A function definition: one argument, then optionally more, up to its argument types (unchecked). */
public abstract class ASingleOptionalArgFunctionDefinition {
	protected final String name;
	protected final Type[] argTypes;

	public ASingleOptionalArgFunctionDefinition(String name, FunctionCategory category, Syntax syntax, Type returnType, Type[] argTypes) {
		this.name = name;
		this.argTypes = argTypes;
	}

	public String getName() {
		return name;
	}

	public IExpression resolve(List<IExpression> arguments, IExpressionResolver resolver) throws MdxException {
		if (arguments.isEmpty() || arguments.size() > argTypes.length) {
			throw new MdxException(name + " takes 1 to " + argTypes.length + " arguments");
		}
		return new FunctionCall(this, arguments);
	}

	public abstract Object evaluate(IFunctionCall call, IExpressionEvaluator evaluator) throws MdxException;

	public abstract Collection<?> plan(IFunctionCall call, IExpressionPlanner planner) throws MdxException;

	public abstract <R extends IExpressionDependency> R computeDependency(IFunctionCall call, IExpressionDependencyVisitor<R> visitor) throws MdxException;

	protected IExpression getFirstArg(IFunctionCall call) {
		return call.getArgs().get(0);
	}

	protected IExpression getSecondArg(IFunctionCall call) {
		return call.getArgs().get(1);
	}
}
