/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx;

import java.util.Set;

/** The dependency of a cell of a continuous query. */
public interface IRTExpressionDependency extends IExpressionDependency {
	Set<String> getAdditionalDependencies();
}
