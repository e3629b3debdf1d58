/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.postprocessing.impl;

import com.quartetfs.biz.pivot.IActivePivot;
import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.cellset.IIterableAggregatesRetrievalResult;
import com.quartetfs.biz.pivot.cellset.impl.PointListRetrievalResult;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.cube.hierarchy.measures.IMeasuresProvider;
import com.quartetfs.biz.pivot.cube.hierarchy.measures.IPostProcessorCreationContext;
import com.quartetfs.biz.pivot.impl.Location;
import com.quartetfs.biz.pivot.impl.LocationPattern;
import com.quartetfs.biz.pivot.impl.LocationUtil;
import com.quartetfs.biz.pivot.postprocessing.IPostProcessor;
import com.quartetfs.biz.pivot.postprocessing.PostProcessorInitializationException;
import com.quartetfs.biz.pivot.query.aggregates.IAdvancedAggregatesRetriever;
import com.quartetfs.biz.pivot.query.aggregates.impl.AggregatesRetriever;
import com.quartetfs.fwk.QuartetException;
import com.selsaren.store.IDatastoreVersion;

import gnu.trove.map.TIntIntMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/** Base of the post-processors prefetching their underlying measures. */
public abstract class AAdvancedPostProcessor<T> implements IPostProcessor<T> {
	protected final String name;
	protected final IPostProcessorCreationContext creationContext;
	protected final IActivePivot pivot;
	protected String[] underlyingMeasures;
	/** Location hierarchy -> analysis level, or null */
	protected TIntIntMap analysisLevelsToExpand;
	protected final Set<String> continuousQueryHandlerKeys = new HashSet<>();
	protected final List<AUnderlyingMeasuresPrefetcher> prefetchers = new ArrayList<>();

	public AAdvancedPostProcessor(String name, IPostProcessorCreationContext creationContext) {
		this.name = name;
		this.creationContext = creationContext;
		this.pivot = creationContext.getActivePivot();
	}

	public Set<String> getContinuousQueryHandlerKeys() {
		return continuousQueryHandlerKeys;
	}

	/** Nothing to do: queries give their whole context. */
	protected void addContextDependency(Class<? extends IContextValue> contextInterface) {
	}

	@Override
	public void init(Properties properties) throws QuartetException {
		initializeUnderlyingMeasures("underlyingMeasures", getMeasuresProvider(), properties);
		analysisLevelsToExpand = retrieveAnalysisLevelsToExpand(properties);
	}

	protected void initializeUnderlyingMeasures(String underlyingPropertyName, IMeasuresProvider measuresProvider, Properties properties) throws PostProcessorInitializationException {
		String names = properties.getProperty(underlyingPropertyName, "");
		underlyingMeasures = names.isBlank() ? new String[0] : Arrays.stream(names.split(",")).map(String::trim).toArray(String[]::new);
	}

	protected TIntIntMap retrieveAnalysisLevelsToExpand(Properties properties) throws QuartetException {
		// This stub ignores the properties and always returns null, so
		// restrictLocationAnalysisLevels and retrievePrefetchAggregatesWithAnalysisLevels pass
		// their input through unless a subclass overrides this method; the engine's base class
		// instead reads the analysis levels to expand from the post-processor's properties.
		return null;
	}

	protected IActivePivot getActivePivot() {
		return pivot;
	}

	protected IMeasuresProvider getMeasuresProvider() {
		return creationContext.getMeasuresProvider();
	}

	/** @return the running query, which holds the context values */
	protected AggregatesRetriever getContext() {
		return AggregatesRetriever.CURRENT.get();
	}

	protected IDatastoreVersion getDatastoreVersion() {
		return AggregatesRetriever.CURRENT.get().datastoreVersion;
	}

	protected void checkInterruption() throws QuartetException {
		if (Thread.interrupted()) {
			throw new QuartetException(name + " interrupted");
		}
	}

	/** @return the location cut above its analysis levels to expand */
	protected ILocation restrictLocationAnalysisLevels(ILocation location) {
		if (analysisLevelsToExpand == null) {
			return location;
		}
		Object[][] coordinates = Location.coordinates(location);
		for (int h : analysisLevelsToExpand.keys()) {
			coordinates[h] = Arrays.copyOf(coordinates[h], Math.min(coordinates[h].length, analysisLevelsToExpand.get(h)));
		}
		return new Location(coordinates);
	}

	/** @return the rows retrieved for the first prefetcher, given the location's analysis coordinates */
	protected IIterableAggregatesRetrievalResult retrievePrefetchAggregatesWithAnalysisLevels(ILocation location, IAdvancedAggregatesRetriever retriever) throws QuartetException {
		AUnderlyingMeasuresPrefetcher prefetcher = prefetchers.get(0);
		Collection<ILocation> locations = prefetcher.computeLocations(List.of(location));
		PointListRetrievalResult rows = (PointListRetrievalResult) retriever.retrieveAggregates(locations != null ? locations : List.of(location), prefetcher.measures);
		if (analysisLevelsToExpand == null) {
			return rows;
		}
		PointListRetrievalResult result = new PointListRetrievalResult(prefetcher.measures);
		for (int row = 0; row < rows.rows.size(); row++) {
			Object[][] coordinates = Location.coordinates(rows.points.get(row));
			for (int h : analysisLevelsToExpand.keys()) {
				coordinates[h] = Location.coordinates(location)[h];
			}
			LocationUtil.Expander points = new LocationUtil.Expander(pivot.getHierarchies(), new LocationPattern(new Location(coordinates)));
			while (points.hasNext()) {
				result.add((Location) points.next(), rows.rows.get(row));
			}
		}
		return result;
	}
}
