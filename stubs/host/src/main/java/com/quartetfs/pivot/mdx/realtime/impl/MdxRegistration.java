/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.realtime.impl;

import com.quartetfs.biz.pivot.query.IContinuousQueryUpdateWithBranches;
import com.quartetfs.fwk.query.IContinuousQuery;
import com.quartetfs.pivot.mdx.IRTExpressionDependency;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.meta.IMdxCube;
import com.quartetfs.pivot.mdx.realtime.IMdxRegistrationDecorator;

import java.util.List;
import java.util.Map;

/** A registered continuous MDX query: its cube, its cells with their dependencies, its decorators. */
public record MdxRegistration(IMdxCube getCube, Map<ITuple, IRTExpressionDependency> getCells, List<IMdxRegistrationDecorator> decorators)
		implements IContinuousQuery<int[], IContinuousQueryUpdateWithBranches<int[]>> {
}
