package com.selsaren.repository.impl;

import com.selsaren.repository.ILookupPropertiesInterceptor;
import com.selsaren.repository.IRepositoryCacheService;
import com.selsaren.repository.IRepositoryDaemonActions;
import com.selsaren.repository.IRepositoryResult;
import com.selsaren.repository.context.ILookupBehavior;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.impl.IndexableCoordinates;
import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.record.impl.Records;
import com.selsaren.trove.impl.QIntIntHashMap;
import com.quartetfs.biz.pivot.IActivePivot;
import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.IPointLocationReader;
import com.quartetfs.biz.pivot.cellset.IAggregatesRetrievalResult;
import com.quartetfs.biz.pivot.cellset.IIterableAggregatesRetrievalResult;
import com.quartetfs.biz.pivot.cellset.IPostProcessedRetrievalResultWriter;
import com.quartetfs.biz.pivot.cellset.ITransformProcedure;
import com.quartetfs.biz.pivot.cellset.impl.PointListRetrievalResult;
import com.quartetfs.biz.pivot.cube.hierarchy.IAnalysisHierarchyInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevel;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.measures.IMeasuresProvider;
import com.quartetfs.biz.pivot.cube.hierarchy.measures.IPostProcessorCreationContext;
import com.quartetfs.biz.pivot.impl.LocationPattern;
import com.quartetfs.biz.pivot.impl.LocationUtil;
import com.quartetfs.biz.pivot.postprocessing.IEvaluator;
import com.quartetfs.biz.pivot.postprocessing.IPartitionedPostProcessor;
import com.quartetfs.biz.pivot.postprocessing.IPostProcessor;
import com.quartetfs.biz.pivot.postprocessing.PostProcessorInitializationException;
import com.quartetfs.biz.pivot.postprocessing.impl.AAdvancedPostProcessor;
import com.quartetfs.biz.pivot.postprocessing.impl.AUnderlyingMeasuresPrefetcher;
import com.quartetfs.biz.pivot.query.aggregates.IAdvancedAggregatesRetriever;
import com.quartetfs.fwk.QuartetException;
import com.quartetfs.fwk.QuartetExtendedPluginValue;
import com.quartetfs.fwk.QuartetRuntimeException;

import gnu.trove.map.TIntIntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * {@link IPostProcessor} implementation similar to a join on external data. It exposes a new measure
 * on an {@link IActivePivot} that enables to integrate data coming from other sources but loaded in {@link IRepositoryCacheService}
 * into a given measure defined as a mapping {@link ICoordinates}->{@link Double}.<br/>Use of wildcard coordinates in that mapping is enabled.
 * <p>
 * This PostProcessor can be configured with following properties:
 * <ul>
 * <li><b>parameterId (mandatory)</b>: a unique identifier for the measure defined by the mapping stored in the cache
 * of {@link IRepositoryCacheService} requested for evaluation for each location</li>
 * <li><b>defaultValue (optional)</b>: a default value used in case no information is found in the cache for a given location</li>
 * <li><b>partitioned (optional)</b>: boolean indicating whether this {@link IPostProcessor} is partitioned on its wildcard levels</li>
 * </ul>
 * </p>
 */
@QuartetExtendedPluginValue(intf = IPostProcessor.class, key = LookUpPostProcessor.PLUGIN_KEY)
public class LookUpPostProcessor extends AAdvancedPostProcessor<Double> implements IPartitionedPostProcessor<Double>, IEvaluator<Double> {

	public final static Logger logger = Logger.getLogger(LookUpPostProcessor.class.getName());
	
	/** plugin key */
	public final static String PLUGIN_KEY = "LOOK_UP";
	/** Parameter id property */
	public static final String PARAM_PARAMETER_ID = "parameterId";
	/** default value */
	public static final String PARAM_DEFAULT_VALUE = "defaultValue";

	private static final long serialVersionUID = 201509211139L;

	/** Daemon */
	protected IRepositoryDaemonActions repositoryDaemonActions;
	/** Cache */
	protected IRepositoryCacheService repositoryCacheService;

	/** parameter id */
	protected String parameter;
	/** default value */
	protected Double defaultValue;
	/** pivot id */
	protected String pivotId;

	/** True if partitioned. Default is true */
	protected boolean isPartitioned = true;

	/**
	 * @param name
	 * @param creationContext
	 */
	public LookUpPostProcessor(String name, IPostProcessorCreationContext creationContext) {
		super(name, creationContext);
		// pivot is set by the super constructor, so this must follow it; the id is the first key
		// of every cache lookup in evaluate.
		pivotId = pivot.getId();
		// isAggressive reads ILookupBehavior from the context and falls back to aggressive mode
		// when it is absent.
		super.addContextDependency(ILookupBehavior.class);
	}

	/**
	 * @param repositoryCache the repositoryCache to set
	 */
	public void setRepositoryCacheService(IRepositoryCacheService repositoryCache) {
		this.repositoryCacheService = repositoryCache;
	}

	/**
	 * @param repositoryDaemonActions the repositoryDaemonActions to set
	 */
	public void setRepositoryDaemonActions(IRepositoryDaemonActions repositoryDaemonActions) {
		this.repositoryDaemonActions = repositoryDaemonActions;
	}

	protected ILookupPropertiesInterceptor propertiesInterceptor;
	
	/**
	 * @param interceptor the interceptor to set
	 */
	public void setLookupPropertiesInterceptor(ILookupPropertiesInterceptor interceptor) {
		this.propertiesInterceptor = interceptor;
	}

	/**
	 * @see com.quartetfs.biz.pivot.postprocessing.IPostProcessor#init(java.util.Properties)
	 */
	@Override
	public void init(Properties properties) throws QuartetException {
		Properties props = properties;
		// The interceptor may replace the properties before super.init and every read below, so
		// all settings come from the intercepted set.
		if(propertiesInterceptor != null) {
			props = propertiesInterceptor.interceptProperties(properties);
		}
		super.init(props);

		String parameter = props.getProperty(PARAM_PARAMETER_ID);
		// A missing parameterId fails init. The id is trimmed, so " fx " and "fx" watch and look
		// up the same parameter.
		if (parameter == null) {
			throw new QuartetRuntimeException("null parameter id is not authorized");
		}
		this.parameter = parameter.trim();

		String defaultValueString = props.getProperty(PARAM_DEFAULT_VALUE);
		// Left null when unset, so points missing from the cache produce null and compute writes
		// nothing for them. A non-numeric value throws NumberFormatException.
		defaultValue = defaultValueString != null ? Double.parseDouble(defaultValueString) : null;
		// Same shape as LookupHandler.getType, e.g. parameter fx gives LOOK_UP[fx].
		continuousQueryHandlerKeys.add(PLUGIN_KEY + "[" + this.parameter + "]");

		// watch the parameter
		repositoryDaemonActions.watch(this.parameter);
		// Partitioned
		isPartitioned = isPartitionedOnWildcardsFomProperties(props);
		
		// The prefetcher takes underlyingMeasures when built, so it is created only after
		// super.init.
		prefetchers.add(new LookupPostProcessorPrefetcher(this));
	}

	/**
	 * @see com.quartetfs.biz.pivot.postprocessing.IPostProcessor#compute(com.quartetfs.biz.pivot.ILocation, com.quartetfs.biz.pivot.query.aggregates.IAdvancedAggregatesRetriever)
	 */
	@Override
	public void compute(ILocation location, IAdvancedAggregatesRetriever retriever) throws QuartetException {
		// Aggressive mode transforms the prefetched points in bulk. Otherwise the location is
		// expanded and each point is looked up one by one.
		if (isAggressive()) {
			// transform the prefetched aggregates point by point
			final IIterableAggregatesRetrievalResult result = retrievePrefetchAggregatesWithAnalysisLevels(location, retriever);
			// Nothing prefetched means no contribution at all, and defaultValue is not applied.
			if (result == null || result.isEmpty()) {
				return;
			}
			final int[] measureIds = result.getMeasureIds(underlyingMeasures);
			retriever.transformAndContribute(result, measureIds, createProcedure(result, measureIds));
		} else {

			// build list of locations
			final LocationPattern pattern = new LocationPattern(location);
			final LocationUtil.Expander expander = new LocationUtil.Expander(getActivePivot().getHierarchies(), pattern);
			ILocation loc = null;

			// evaluate Measure for each point
			Double result;
			int iterationCount = 0;
			while (expander.hasNext()) {
				iterationCount++;
				// Cancellation is checked once every 100 expanded points, not on each one.
				if (iterationCount % 100 == 0) {
					checkInterruption();
				}
				loc = expander.next();
				// Only expanded points inside the queried location are written.
				if (LocationUtil.belongsToScope(location, loc)) {
					result = evaluate(loc, underlyingMeasures);
					if (result != null) {
						retriever.write(loc, result);
					}
				}
			}
		}
	}

	/**
	 * @param location
	 * @param underlyingMeasures
	 * @return the value found in the cache, or the default value
	 */
	@Override
	public Double evaluate(final ILocation location, Object[] underlyingMeasures) {
		// The underlying measures are ignored. The value depends only on the coordinates.
		ICoordinates coords = getCoordinates(pivot, location);

		final IDatastoreVersion dv = getDatastoreVersion();
		final IRepositoryResult value;
		// With a datastore version the cache is read at that version; otherwise the unversioned
		// lookup is used.
		if (dv != null) {
			value = repositoryCacheService.get(pivotId, parameter, coords, dv);
		} else {
			value = repositoryCacheService.get(pivotId, parameter, coords);
		}

		// A cache miss yields defaultValue, which may be null.
		return value != null ? Double.valueOf(value.getValue()) : defaultValue;
	}

	/**
	 * @param pivot
	 * @param location
	 * @return the coordinates of the location, keyed by level name, without the All members
	 */
	public static ICoordinates getCoordinates(IActivePivot pivot, final ILocation location) {
		Map<String, String> result = new HashMap<>();
		List<? extends IHierarchy> hiers = pivot.getHierarchies();
		// Location hierarchy i maps to pivot hierarchy i + 1, because entry 0 of the pivot's list
		// is not counted by the location.
		for (int hierIdx = 0; hierIdx < location.getHierarchyCount(); hierIdx++) {
			for (int lvlIdx = 0; lvlIdx < location.getLevelDepth(hierIdx); lvlIdx++) {
				Object value = location.getCoordinate(hierIdx, lvlIdx);
				// AllMember coordinates add no key, e.g. [AllMember, EUR] gives only
				// {secondLevelName=EUR}. Keys are level names, so equal names across hierarchies
				// overwrite each other.
				if (!value.equals("AllMember")) {
					String lvl = hiers.get(hierIdx + 1).getLevels().get(lvlIdx).getName();
					result.put(lvl, value.toString());
				}
			}
		}
		return new IndexableCoordinates(result);
	}

	/**
	 * @see com.quartetfs.biz.pivot.postprocessing.IPostProcessor#getType()
	 */
	@Override
	public String getType() {
		return PLUGIN_KEY;
	}

	public boolean isAggressive() {
		final ILookupBehavior ctx = (ILookupBehavior) getContext().get(ILookupBehavior.class);
		if (ctx == null) {
			return true;
		} else {
			return ctx.isAggressive();
		}
	}

	@Override
	public List<ILevelInfo> getPartitioningLevels(ILocation location) {

		// null means no partitioning. Otherwise the location is partitioned on its wildcard
		// levels.
		if(!isPartitioned) {
			return null;
		}

		return LocationUtil.computeWildcardLevels(location, getActivePivot().getHierarchies(), ArrayList::new);
	}
	
	@Override
	protected TIntIntMap retrieveAnalysisLevelsToExpand(Properties properties) throws QuartetException {
		// Levels configured in the properties win. Defaults are computed only when none are given.
		TIntIntMap withProperties = super.retrieveAnalysisLevelsToExpand(properties);
		
		if(withProperties == null) {
			TIntIntMap analysisLevelsToExpand = new QIntIntHashMap();
			int noEntryValue = analysisLevelsToExpand.getNoEntryValue();
			
			List<? extends IHierarchy> hiers = getActivePivot().getHierarchies();
			for(IHierarchy hier : hiers) {
				// Ordinal 0 is skipped and ordinal - 1 is used, matching the location indexing in
				// getCoordinates.
				if(hier.getOrdinal() != 0
						&& hier.getHierarchyInfo() instanceof IAnalysisHierarchyInfo) {
					// Only consider analysis hierarchies
					List<? extends ILevel> lvls = hier.getLevels();
					
					
					for(ILevel lvl : lvls) {
						if(lvl.getLevelInfo().getLevelType() != ILevelInfo.LevelType.ALL) {
							// Ignore wildcard/All
							
							int analysisHierarchyIdx = lvl.getHierarchyInfo().getOrdinal() - 1;
							int analysisLvlIdx = lvl.getOrdinal();
							
							int currentRestriction = analysisLevelsToExpand.get(analysisHierarchyIdx);
							// Per hierarchy the lowest non-All level ordinal is kept, e.g. levels
							// 2 then 1 leave 1.
							if(currentRestriction == noEntryValue
									|| currentRestriction > analysisLvlIdx) {
								// Keep the shallowest analysis level
								analysisLevelsToExpand.put(analysisHierarchyIdx, analysisLvlIdx);
							}
						}
					}
					
				}
			}
			// Returns null, not an empty map, when no analysis hierarchy has a non-All level.
			return analysisLevelsToExpand.isEmpty() ? null : analysisLevelsToExpand;
		}
		
		return withProperties;
	}


	/** This method creates the transformation procedure. Used when "aggressive" is true. */
	protected ITransformProcedure createProcedure(final IIterableAggregatesRetrievalResult result, final int[] measureIds) {
		return new LookupTransformationProcedure(result, measureIds);
	}

	/** Transformation procedure */
	protected class LookupTransformationProcedure extends PointListRetrievalResult.AObjectTransformationProcedure<Double> {

		protected final IIterableAggregatesRetrievalResult result;
		protected final int[] measureIds;
		protected Object[] underlyingMeasures;

		public LookupTransformationProcedure(IIterableAggregatesRetrievalResult result, int[] measureIds) {
			this.result = result;
			this.measureIds = measureIds;
			// One buffer per procedure, sized to measureIds and reused for every row.
			underlyingMeasures = new Object[measureIds.length];
		}

		@Override
		protected Double doTransform(IPointLocationReader pointReader, int rowId, IRecordReader values) {

			return evaluate(pointReader, values, underlyingMeasures);

		}

	}

	@Override
	public void reduce(ILocation location, List<IAggregatesRetrievalResult> partialResults, IPostProcessedRetrievalResultWriter writer) {
		// A single partial result is contributed directly and must be iterable for the cast.
		// Several are merged with contributeAll.
		if (partialResults == null || partialResults.isEmpty()) {
			return;
		}
		if (partialResults.size() == 1) {
			writer.contribute((IIterableAggregatesRetrievalResult) partialResults.get(0));
		} else {
			writer.contributeAll(partialResults);
		}
	}

	/**
	 * Whether or not this {@link IPostProcessor} is partitioned on its wildcard levels
	 */
	protected boolean isPartitionedOnWildcardsFomProperties(Properties props) {
		// An absent "partitioned" means true. Any value other than "true" (case-insensitive) means
		// false.
		return Boolean.parseBoolean(props.getProperty("partitioned", Boolean.TRUE.toString()));
	}
	
	/* (non-Javadoc)
	 * @see com.quartetfs.biz.pivot.postprocessing.impl.AAdvancedPostProcessor#initializeUnderlyingMeasures(java.lang.String, com.quartetfs.biz.pivot.cube.hierarchy.measures.IMeasuresProvider, java.util.Properties)
	 */
	@Override
	protected void initializeUnderlyingMeasures(String underlyingPropertyName, IMeasuresProvider measuresProvider, Properties properties) throws PostProcessorInitializationException {
		super.initializeUnderlyingMeasures(underlyingPropertyName, measuresProvider, properties);
		
		// Default to the contributors count when no underlying measure is given
		if(underlyingMeasures.length == 0) {
			underlyingMeasures = new String[] {"contributors.COUNT"};
		}
	}

	/**
	 * @see IEvaluator
	 */
	@Override
	public Double evaluate(IPointLocationReader location, IRecordReader underlyingValues, Object[] underlyingMeasuresBuffer) {
		// Overwrites the buffer's previous row before evaluating.
		Records.transfer(underlyingValues, underlyingMeasuresBuffer);
		return evaluate(location, underlyingMeasuresBuffer);
	}
	
	/** Prefetcher of the underlying measures */
	protected static class LookupPostProcessorPrefetcher extends AUnderlyingMeasuresPrefetcher {
		
		protected final LookUpPostProcessor postProcessor;

		/**
		 * @param postProcessor
		 */
		public LookupPostProcessorPrefetcher(LookUpPostProcessor postProcessor) {
			super(postProcessor.getMeasuresProvider(), postProcessor.underlyingMeasures);
			this.postProcessor = postProcessor;
		}

		
		/** 
		 * override to change locations
		 */
		@Override
		protected Collection<ILocation> computeLocations(Collection<ILocation> locations) {
			
			if(postProcessor.isAggressive()) {
				// In aggressive mode, prefetch the locations restricted on their analysis levels
				
				Set<ILocation> locationsToPrefetch = new HashSet<>(locations.size());
				for(ILocation location : locations) {
					locationsToPrefetch.add(postProcessor.restrictLocationAnalysisLevels(location));
				}
				return locationsToPrefetch;
			} else {
				// In non-aggressive mode, locations are queried directly
				return null;
			}
		}
		
	}
}
