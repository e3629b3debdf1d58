/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.postprocessing;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.query.aggregates.IAdvancedAggregatesRetriever;
import com.quartetfs.fwk.QuartetException;

import java.util.Properties;

/** A measure computed by code. */
public interface IPostProcessor<T> {
	void init(Properties properties) throws QuartetException;

	void compute(ILocation location, IAdvancedAggregatesRetriever retriever) throws QuartetException;

	String getType();
}
