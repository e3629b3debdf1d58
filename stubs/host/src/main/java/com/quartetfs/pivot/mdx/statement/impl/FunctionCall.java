/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.statement.impl;

import com.quartetfs.pivot.mdx.func.base.impl.ASingleOptionalArgFunctionDefinition;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IFunctionCall;

import java.util.List;
import java.util.stream.Collectors;

/** A resolved call: the definition that evaluates it and its arguments. */
public record FunctionCall(ASingleOptionalArgFunctionDefinition definition, List<IExpression> getArgs) implements IFunctionCall {
	@Override
	public String toMdx() {
		return getArgs.stream().map(IExpression::toMdx).collect(Collectors.joining(", ", definition.getName() + "(", ")"));
	}
}
