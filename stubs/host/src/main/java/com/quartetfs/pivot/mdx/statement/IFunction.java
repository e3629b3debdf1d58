/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.statement;

import com.quartetfs.pivot.mdx.IExpressionResolver;
import com.quartetfs.pivot.mdx.MdxException;

import java.util.List;

/** An MDX function, kept by name in the function plug-in. */
public interface IFunction {
	String getType();

	IExpression resolve(List<IExpression> arguments, IExpressionResolver resolver) throws MdxException;
}
