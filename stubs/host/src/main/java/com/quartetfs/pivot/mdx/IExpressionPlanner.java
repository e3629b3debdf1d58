/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.statement.IExpression;

/** Plans the expressions of a query in an {@link IPlanContext}. */
public interface IExpressionPlanner {
	Object getContext();

	void planString(IExpression expression) throws MdxException;
}
