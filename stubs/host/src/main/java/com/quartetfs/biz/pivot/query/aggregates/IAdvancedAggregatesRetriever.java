/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.cellset.IIterableAggregatesRetrievalResult;
import com.quartetfs.biz.pivot.cellset.ITransformProcedure;

import java.util.Collection;

/** Where a post-processor reads and writes. */
public interface IAdvancedAggregatesRetriever {
	/** @return the underlying rows within the locations, with these measures */
	IIterableAggregatesRetrievalResult retrieveAggregates(Collection<ILocation> locations, String[] measures);

	void transformAndContribute(IIterableAggregatesRetrievalResult result, int[] measureIds, ITransformProcedure procedure);

	void write(ILocation location, Object value);
}
