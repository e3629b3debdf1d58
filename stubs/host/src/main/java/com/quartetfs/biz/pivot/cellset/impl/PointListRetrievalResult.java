/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cellset.impl;

import com.quartetfs.biz.pivot.IPointLocationReader;
import com.quartetfs.biz.pivot.cellset.IIterableAggregatesRetrievalResult;
import com.quartetfs.biz.pivot.cellset.ITransformProcedure;
import com.selsaren.store.record.IRecordReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rows: points with the values of the measures. */
public class PointListRetrievalResult implements IIterableAggregatesRetrievalResult {
	public final String[] measures;
	public final List<IPointLocationReader> points = new ArrayList<>();
	public final List<Object[]> rows = new ArrayList<>();

	public PointListRetrievalResult(String... measures) {
		this.measures = measures;
	}

	public void add(IPointLocationReader point, Object... values) {
		points.add(point);
		rows.add(values);
	}

	@Override
	public boolean isEmpty() {
		return rows.isEmpty();
	}

	@Override
	public int[] getMeasureIds(String[] names) {
		return Arrays.stream(names).mapToInt(Arrays.asList(measures)::indexOf).toArray();
	}

	/** A procedure computing an object from each row. */
	public static abstract class AObjectTransformationProcedure<T> implements ITransformProcedure {
		@Override
		public Object transform(IPointLocationReader location, int rowId, IRecordReader values) {
			return doTransform(location, rowId, values);
		}

		protected abstract T doTransform(IPointLocationReader location, int rowId, IRecordReader values);
	}
}
