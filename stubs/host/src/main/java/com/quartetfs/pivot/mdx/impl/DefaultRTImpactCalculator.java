/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.impl;

import com.quartetfs.pivot.mdx.IRTExpressionDependency;
import com.quartetfs.pivot.mdx.IRTImpactCalculator;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.realtime.impl.RTUpdateSource;

/**
 * The impact of data updates: a cell is impacted when its measure value changed. Updates here
 * never change the members of the axes, so no tuple is impacted.
 */
public class DefaultRTImpactCalculator implements IRTImpactCalculator {
	public DefaultRTImpactCalculator(RTUpdateSource updateSource) {
	}

	@Override
	public boolean isRTImpacted(IRTExpressionDependency dependency, boolean measureValueChanged) {
		return measureValueChanged;
	}

	@Override
	public boolean isRTImpacted(ITuple tuple) {
		return false;
	}
}
