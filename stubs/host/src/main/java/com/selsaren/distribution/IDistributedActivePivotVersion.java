/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.distribution;

import com.quartetfs.biz.pivot.IActivePivotVersion;

/** Version of a distributed pivot. */
public interface IDistributedActivePivotVersion extends IActivePivotVersion {
}
