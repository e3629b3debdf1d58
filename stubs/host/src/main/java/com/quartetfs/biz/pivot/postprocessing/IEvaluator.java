/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.postprocessing;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.IPointLocationReader;
import com.selsaren.store.record.IRecordReader;

/** Computes a value at a point. */
public interface IEvaluator<T> {
	T evaluate(ILocation location, Object[] underlyingMeasures);

	T evaluate(IPointLocationReader location, IRecordReader underlyingValues, Object[] buffer);
}
