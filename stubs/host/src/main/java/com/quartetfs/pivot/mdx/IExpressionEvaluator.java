/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.statement.IExpression;

/** Evaluates expressions in an {@link IEvaluationContext}. */
public interface IExpressionEvaluator {
	Object getContext();

	String evaluateString(IExpression expression) throws MdxException;

	Number evaluateNumeric(IExpression expression) throws MdxException;
}
