/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cellset;

import com.quartetfs.biz.pivot.IPointLocationReader;
import com.selsaren.store.record.IRecordReader;

/** Gives the value to write for a row, or null. */
public interface ITransformProcedure {
	Object transform(IPointLocationReader location, int rowId, IRecordReader values);
}
