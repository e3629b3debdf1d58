/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.postprocessing.impl;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.cube.hierarchy.measures.IMeasuresProvider;

import java.util.Collection;

/** Which underlying measures to prefetch, and where. */
public abstract class AUnderlyingMeasuresPrefetcher {
	protected final String[] measures;

	public AUnderlyingMeasuresPrefetcher(IMeasuresProvider measuresProvider, String[] measures) {
		this.measures = measures;
	}

	/** @return the locations to retrieve for the queried ones, null for the queried ones */
	protected abstract Collection<ILocation> computeLocations(Collection<ILocation> locations);
}
