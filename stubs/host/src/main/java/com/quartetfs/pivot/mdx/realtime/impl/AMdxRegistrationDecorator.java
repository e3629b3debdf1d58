/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.realtime.impl;

import com.quartetfs.pivot.mdx.IRTExpressionDependency;
import com.quartetfs.pivot.mdx.IRTImpactCalculator;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.meta.IMdxCube;
import com.quartetfs.pivot.mdx.realtime.IMdxRegistrationDecorator;

import java.util.HashMap;
import java.util.Map;

/** A decorator of a registered query, telling its listener the cells each update impacts. */
public abstract class AMdxRegistrationDecorator<C> implements IMdxRegistrationDecorator {
	protected final MdxContinuousQueryListener underlying;
	protected final MdxRegistration registration;

	public AMdxRegistrationDecorator(MdxContinuousQueryListener underlying, MdxRegistration registration, String mdx) {
		this.underlying = underlying;
		this.registration = registration;
	}

	public IMdxCube getCube() {
		return registration.getCube();
	}

	protected abstract IRTImpactCalculator createCalculator(C config, RTUpdateSource updateSource);

	/** Tells the listener the cells the calculator of this update finds impacted, if any. */
	public void onUpdate(C config) {
		IRTImpactCalculator calculator = createCalculator(config, new RTUpdateSource(getType()));
		Map<ITuple, IRTExpressionDependency> impacted = new HashMap<>();
		registration.getCells().forEach((tuple, dependency) -> {
			if (calculator.isRTImpacted(dependency, false) || calculator.isRTImpacted(tuple)) {
				impacted.put(tuple, dependency);
			}
		});
		if (!impacted.isEmpty()) {
			underlying.cellsImpacted(registration, impacted);
		}
	}
}
