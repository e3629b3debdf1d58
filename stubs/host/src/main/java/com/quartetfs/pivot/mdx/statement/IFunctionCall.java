/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.statement;

import java.util.List;

/** A call of a function on its arguments. */
public interface IFunctionCall extends IExpression {
	List<IExpression> getArgs();
}
