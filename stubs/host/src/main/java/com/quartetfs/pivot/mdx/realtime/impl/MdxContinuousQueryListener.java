/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.realtime.impl;

import com.quartetfs.fwk.Registry;
import com.quartetfs.pivot.mdx.IMdxAddon;
import com.quartetfs.pivot.mdx.IRTExpressionDependency;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.impl.DependencyVisitor;
import com.quartetfs.pivot.mdx.impl.QueryContext;
import com.quartetfs.pivot.mdx.realtime.IMdxRegistrationDecorator;
import com.quartetfs.pivot.mdx.statement.IExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Registers continuous MDX queries with the decorators their plans name, and queues the cells the
 * decorators find impacted (the cells the engine evaluates again).
 */
public class MdxContinuousQueryListener {
	protected final BlockingQueue<Map<ITuple, IRTExpressionDependency>> impacts = new LinkedBlockingQueue<>();

	/**
	 * Plans the expression of each cell in the query's context and computes its dependency, then
	 * creates the decorator of each addon of the plan and calls its postRegistration.
	 */
	public MdxRegistration register(String mdx, QueryContext context, Map<ITuple, IExpression> cells) throws MdxException {
		Map<ITuple, IRTExpressionDependency> dependencies = new HashMap<>();
		for (Map.Entry<ITuple, IExpression> cell : cells.entrySet()) {
			context.planString(cell.getValue());
			dependencies.put(cell.getKey(), new DependencyVisitor().visit(cell.getValue()));
		}
		MdxRegistration registration = new MdxRegistration(context.getCube(), dependencies, new ArrayList<>());
		for (IMdxAddon addon : context.getAddons().values()) {
			IMdxRegistrationDecorator decorator = Registry.getRegistry().getPlugin(IMdxRegistrationDecorator.class)
					.valueOf(addon.getDecoratorPluginKey(), this, registration, mdx, context, Set.of());
			decorator.postRegistration(registration);
			registration.decorators().add(decorator);
		}
		return registration;
	}

	public void deregister(MdxRegistration registration) {
		registration.decorators().forEach(decorator -> decorator.postDeregistration(registration));
	}

	/** Called by a decorator with the cells of the registration an update impacts. */
	public void cellsImpacted(MdxRegistration registration, Map<ITuple, IRTExpressionDependency> cells) {
		impacts.add(cells);
	}

	public BlockingQueue<Map<ITuple, IRTExpressionDependency>> getImpacts() {
		return impacts;
	}
}
