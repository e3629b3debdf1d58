/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.impl;

import com.quartetfs.pivot.mdx.IEvaluationContext;
import com.quartetfs.pivot.mdx.IExpressionEvaluator;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.meta.IMdxCube;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.impl.FunctionCall;
import com.quartetfs.pivot.mdx.statement.impl.LiteralExpression;

/** Evaluates expressions on a tuple of a cube; it is its own evaluation context. */
public record ExpressionEvaluator(IMdxCube getCube, ITuple getTuple) implements IExpressionEvaluator, IEvaluationContext {
	/** @return the value of a literal, or what the definition of a call evaluates */
	public Object evaluate(IExpression expression) throws MdxException {
		if (expression instanceof FunctionCall call) {
			return call.definition().evaluate(call, this);
		}
		return ((LiteralExpression) expression).value();
	}

	@Override
	public String evaluateString(IExpression expression) throws MdxException {
		return (String) evaluate(expression);
	}

	@Override
	public Number evaluateNumeric(IExpression expression) throws MdxException {
		return (Number) evaluate(expression);
	}

	@Override
	public IEvaluationContext getContext() {
		return this;
	}
}
