/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.func.base.impl;

import com.quartetfs.pivot.mdx.IExpressionResolver;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IFunction;

import java.util.List;

/** An MDX function: its name and the definition that resolves its calls. */
public abstract class AFunction implements IFunction {
	protected final String name;
	protected ASingleOptionalArgFunctionDefinition definition;

	public AFunction(String name) {
		this.name = name;
	}

	protected void registerDefinition(ASingleOptionalArgFunctionDefinition definition) {
		this.definition = definition;
	}

	@Override
	public String getType() {
		return name;
	}

	@Override
	public IExpression resolve(List<IExpression> arguments, IExpressionResolver resolver) throws MdxException {
		return definition.resolve(arguments, resolver);
	}
}
