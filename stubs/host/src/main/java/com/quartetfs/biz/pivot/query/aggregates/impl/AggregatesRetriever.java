/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates.impl;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.cellset.IIterableAggregatesRetrievalResult;
import com.quartetfs.biz.pivot.cellset.ITransformProcedure;
import com.quartetfs.biz.pivot.cellset.impl.PointListRetrievalResult;
import com.quartetfs.biz.pivot.IPointLocationReader;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.impl.LocationUtil;
import com.quartetfs.biz.pivot.postprocessing.IPostProcessor;
import com.quartetfs.biz.pivot.query.aggregates.IAdvancedAggregatesRetriever;
import com.quartetfs.fwk.QuartetException;
import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.record.impl.Records;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** A query with context values on underlying aggregates; records writes. */
public class AggregatesRetriever implements IAdvancedAggregatesRetriever {
	/** The query the thread computes (an empty one outside queries) */
	public static final ThreadLocal<AggregatesRetriever> CURRENT = ThreadLocal.withInitial(() -> new AggregatesRetriever(null, null));

	public final IDatastoreVersion datastoreVersion;
	protected final PointListRetrievalResult underlying;
	protected final Map<Class<?>, IContextValue> context = new HashMap<>();
	protected final PointListRetrievalResult result = new PointListRetrievalResult("value");

	public AggregatesRetriever(IDatastoreVersion datastoreVersion, PointListRetrievalResult underlying, IContextValue... context) {
		this.datastoreVersion = datastoreVersion;
		this.underlying = underlying;
		for (IContextValue value : context) {
			this.context.put(value.getContextInterface(), value);
		}
	}

	public IContextValue get(Class<? extends IContextValue> contextInterface) {
		return context.get(contextInterface);
	}

	public PointListRetrievalResult compute(IPostProcessor<?> postProcessor, ILocation location) throws QuartetException {
		CURRENT.set(this);
		try {
			postProcessor.compute(location, this);
			return result;
		} finally {
			CURRENT.remove();
		}
	}

	@Override
	public IIterableAggregatesRetrievalResult retrieveAggregates(Collection<ILocation> locations, String[] measures) {
		PointListRetrievalResult rows = new PointListRetrievalResult(measures);
		int[] ids = underlying.getMeasureIds(measures);
		for (int row = 0; row < underlying.rows.size(); row++) {
			IPointLocationReader point = underlying.points.get(row);
			if (locations.stream().anyMatch(location -> LocationUtil.belongsToScope(location, point))) {
				rows.add(point, select(underlying.rows.get(row), ids));
			}
		}
		return rows;
	}

	@Override
	public void transformAndContribute(IIterableAggregatesRetrievalResult result, int[] measureIds, ITransformProcedure procedure) {
		PointListRetrievalResult rows = (PointListRetrievalResult) result;
		String[] fields = select(rows.measures, measureIds);
		for (int row = 0; row < rows.rows.size(); row++) {
			Object value = procedure.transform(rows.points.get(row), row, new Records.ArrayRecordReader(fields, select(rows.rows.get(row), measureIds)));
			if (value != null) {
				write(rows.points.get(row), value);
			}
		}
	}

	@Override
	public void write(ILocation location, Object value) {
		result.add((IPointLocationReader) location, value);
	}

	private static <X> X[] select(X[] all, int[] ids) {
		X[] selected = Arrays.copyOf(all, ids.length);
		for (int i = 0; i < ids.length; i++) {
			selected[i] = ids[i] < 0 ? null : all[ids[i]];
		}
		return selected;
	}
}
