/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.meta.IMdxCube;

/** Where an expression is evaluated: the cube and the tuple of the cell. */
public interface IEvaluationContext {
	IMdxCube getCube();

	ITuple getTuple();
}
