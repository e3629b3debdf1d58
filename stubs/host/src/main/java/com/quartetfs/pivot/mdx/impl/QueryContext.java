/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.impl;

import com.quartetfs.pivot.mdx.IExecutionContext;
import com.quartetfs.pivot.mdx.IExpressionPlanner;
import com.quartetfs.pivot.mdx.IMdxAddon;
import com.quartetfs.pivot.mdx.IPlanContext;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.meta.IMdxCube;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.impl.FunctionCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The context of one query and its planner: each call is planned by its definition, and the
 * query runs with the addons the plan registered.
 */
public record QueryContext(IMdxCube getCube, Map<String, IMdxAddon> getAddons) implements IPlanContext, IExecutionContext, IExpressionPlanner {
	public QueryContext(IMdxCube cube) {
		this(cube, new LinkedHashMap<>());
	}

	@Override
	public void planString(IExpression expression) throws MdxException {
		if (expression instanceof FunctionCall call) {
			call.definition().plan(call, this);
		}
	}

	@Override
	public QueryContext getContext() {
		return this;
	}

	@Override
	public <A> A getAddon(String key, Class<A> type) {
		return type.cast(getAddons.get(key));
	}

	@Override
	public void registerAddon(String key, IMdxAddon addon) {
		getAddons.put(key, addon);
	}
}
