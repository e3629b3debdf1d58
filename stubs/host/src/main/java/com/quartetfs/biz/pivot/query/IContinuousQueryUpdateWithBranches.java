/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query;

/** An update of a continuous query. */
public interface IContinuousQueryUpdateWithBranches<T> {
}
