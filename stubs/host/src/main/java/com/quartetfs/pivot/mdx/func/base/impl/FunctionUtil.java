/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.func.base.impl;

import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.impl.LiteralExpression;

import java.util.Collection;
import java.util.Collections;

/** Helpers of function definitions. */
public class FunctionUtil {
	/** What a plan gives when it plans nothing more. */
	public static final Collection<?> NULL_SINGLETON_COLLEC = Collections.singletonList(null);

	public static String asLiteralString(IExpression expression) {
		return expression instanceof LiteralExpression l && l.value() instanceof String s ? s : null;
	}
}
