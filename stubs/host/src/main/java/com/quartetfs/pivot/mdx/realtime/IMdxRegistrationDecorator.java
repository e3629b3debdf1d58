/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.realtime;

import com.quartetfs.biz.pivot.query.IContinuousQueryUpdateWithBranches;
import com.quartetfs.fwk.query.IContinuousQuery;

/** Follows a registered continuous MDX query for the addon of its plan that named it. */
public interface IMdxRegistrationDecorator {
	void postRegistration(IContinuousQuery<? extends int[], ? extends IContinuousQueryUpdateWithBranches<int[]>> continuousQuery);

	void postDeregistration(IContinuousQuery<? extends int[], ? extends IContinuousQueryUpdateWithBranches<int[]>> continuousQuery);

	String getType();
}
