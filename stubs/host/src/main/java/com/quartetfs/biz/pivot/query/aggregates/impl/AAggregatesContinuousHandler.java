/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates.impl;

import com.quartetfs.biz.pivot.IActivePivotVersion;
import com.quartetfs.biz.pivot.query.aggregates.IAggregatesContinuousHandler;

/** Base of the continuous handlers of a pivot. */
public abstract class AAggregatesContinuousHandler<E> implements IAggregatesContinuousHandler<E> {
	protected final IActivePivotVersion pivot;

	public AAggregatesContinuousHandler(IActivePivotVersion pivot) {
		this.pivot = pivot;
	}
}
