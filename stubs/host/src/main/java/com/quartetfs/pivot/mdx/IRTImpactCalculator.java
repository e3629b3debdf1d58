/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.eval.ITuple;

/** Tells which cells of a continuous query an update impacts. */
public interface IRTImpactCalculator {
	boolean isRTImpacted(IRTExpressionDependency dependency, boolean measureValueChanged);

	boolean isRTImpacted(ITuple tuple);
}
