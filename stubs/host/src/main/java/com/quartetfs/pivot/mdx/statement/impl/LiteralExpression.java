/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.statement.impl;

import com.quartetfs.pivot.mdx.statement.IExpression;

/** A literal: a string or a number. */
public record LiteralExpression(Object value) implements IExpression {
	@Override
	public String toMdx() {
		return value instanceof String ? '"' + (String) value + '"' : String.valueOf(value);
	}
}
