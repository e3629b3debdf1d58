package com.selsaren.repository.impl;

import com.selsaren.distribution.IMultiVersionDistributedActivePivot;
import com.selsaren.distribution.impl.QueryCubeListener;
import com.selsaren.repository.IPivotPointValue;
import com.selsaren.repository.IPointValueUpdates;
import com.selsaren.repository.IRepositoryCacheService;
import com.selsaren.repository.IRepositoryDaemonActions;
import com.selsaren.repository.IRepositoryService;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.impl.IndexableCoordinates;
import com.selsaren.repository.dto.PointValueQueryDto;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.repository.persistence.model.IPointValueQuery;
import com.selsaren.snl.dtos.TimePeriodDto;
import com.quartetfs.biz.pivot.IActivePivot;
import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevel;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.impl.HierarchiesUtil;
import com.quartetfs.fwk.IAgent;
import com.quartetfs.fwk.QuartetRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Contains the actions done by the daemon at each iteration:
 * <ul>
 * <li>Fetch updates on the watched parameters</li>
 * <li>Apply the calculated point values updates to the repository cache</li>
 * </ul>
 *
 * @see RepositoryDaemon
 *
 */
public class RepositoryDaemonActions implements IRepositoryDaemonActions {

    /** class logger */
    protected static final Logger logger = Logger.getLogger(RepositoryDaemonActions.class.getName());

    /** Value serving to identify watched parameters on which no updates have ever been received */
    protected static final Long NO_VALUE = 0L;

    /** The repository service to fetch new point values from */
    protected final IRepositoryService repositoryService;
    /** The {@link IRepositoryCacheService} to apply the updates to */
    protected final IRepositoryCacheService repositoryCacheService;
    /** The manager which should be started to run this daemon */
    protected final IActivePivotManager manager;
    /** The parameters owned by this daemon mapped to their last refresh time stamp */
    protected final ConcurrentMap<String, Long> viewedParameters;

    /** Lock used to prevent updates while pivots are being reset */
    protected final Object structureLock = new Object();

    /** Whether the pivot structures have already been built */
    protected boolean initialized = false;
    /**
     * For a list of pivots in the local datastore, contains the list of first top level slicing levels.
     * Used to identify slicing with total members and thus translating the point coordinates into pivot paths.
     */
    protected final Map<String, Set<ILevelInfo>> slicingHierarchies = new HashMap<>();

    /** Set of pivots which places in slicing hierarchies have changed and thus for which the cache
     * must be deleted as soon as possible */
    protected final Set<String> pivotsToClear = new HashSet<>();

    /** Listener for detecting topology updates of pivots. */
    protected final List<RDAQueryCubeListener> distributionListeners = new ArrayList<>();

    /**
     * {@link RepositoryDaemonActions} default constructor
     *
     * @param repositoryService      the repository service to fetch new point values from
     * @param repositoryCacheService the repository cache service to apply the updates to
     * @param manager                the {@link IActivePivotManager} which should be started to run this daemon
     */
    public RepositoryDaemonActions(
            IRepositoryService repositoryService,
            IRepositoryCacheService repositoryCacheService,
            IActivePivotManager manager) {
        this.repositoryService = repositoryService;
        this.manager = manager;
        this.repositoryCacheService = repositoryCacheService;
        this.viewedParameters = new ConcurrentHashMap<>();
		// Listeners are created only for the distributed pivots present at construction. Each one
		// rebuilds its pivot's structures when the topology changes.
		manager.getActivePivots()
			.values()
			.stream()
			.filter(IMultiVersionActivePivot::isDistributed)
			.forEach(pivot -> distributionListeners.add(new RDAQueryCubeListener((IMultiVersionDistributedActivePivot) pivot)));
    }

    @Override
    public boolean canRun() {
        return this.manager.getStatus() == IAgent.State.STARTED;
    }

    @Override
    public void fillCache() {
        // A snapshot of the keys, so parameters watched while this fetch runs are picked up by the
        // next call.
        final Set<String> toFetch = new HashSet<>(this.viewedParameters.keySet());
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Start fetching parameters " + toFetch);
        }

        this.fillCache(toFetch);

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Finished fetching parameters " + toFetch);
        }
    }

    @Override
    public boolean isViewed(final String param) {
        return this.viewedParameters.containsKey(param);
    }

    @Override
    public void watch(final String param) {
        // putIfAbsent keeps the timestamp of an already watched parameter, so watching it again
        // does not trigger a full history fetch.
        this.viewedParameters.putIfAbsent(param, RepositoryDaemonActions.NO_VALUE);
    }

    /**
     * Fetches updates in the repository for the given parameters and updates the underlying pivots accordingly.
     *
     * @param parametersToFetch    the parameters to fetch
     */
    protected synchronized void fillCache(final Collection<String> parametersToFetch) {
        // synchronized, so at most one fetch-and-apply cycle runs at a time on this instance.
        final List<IPointValueQuery> queries = buildFetchingQueries(parametersToFetch);
        if (!queries.isEmpty()) {
            // The default onFetchingException throws, so processing below only runs on fetched
            // updates.
            List<? extends IPointValueUpdates> updates = Collections.emptyList();
            try {
                updates = this.repositoryService.getEffectiveChanges(queries);
            } catch (final Exception e) {
                this.onFetchingException(queries, e);
            }
            try {
                // Any failure here resets every queried parameter to NO_VALUE and rethrows, so the
                // daemon counts a failure.
                this.processPointValuesUpdates(queries, updates);
            } catch (final Exception e) {
                this.onPointValueUpdateException(queries, e);
            }
        }
    }

    /**
     * Builds queries for the point value fetching service
     *
     * @param parametersToFetch the parameter fetched by this query
     */
    protected List<IPointValueQuery> buildFetchingQueries(final Collection<String> parametersToFetch) {
        final List<IPointValueQuery> result = new ArrayList<>(parametersToFetch.size());

        for (final String parameter : parametersToFetch) {
            final TimePeriodDto timePeriod = new TimePeriodDto();
            final Long lastTime = this.viewedParameters.get(parameter);
            // NO_VALUE leaves the period open, which asks for the whole history; otherwise only
            // changes since the last applied update timestamp are requested. A stored timestamp of
            // 0 is handled the same as NO_VALUE.
            if (!RepositoryDaemonActions.NO_VALUE.equals(lastTime)) {
                timePeriod.from(lastTime);
            }
            result.add(new PointValueQueryDto(parameter, timePeriod));
        }
        return result;
    }

    /**
     * Handles the exceptions thrown when fetching point values to update
     *
     * @param pointValuesQueries the queries used to fetch the point values
     * @param e                  the thrown exception
     */
    protected void onFetchingException(final List<IPointValueQuery> pointValuesQueries, final Exception e) {
        for (IPointValueQuery query : pointValuesQueries) {
            // Reset to NO_VALUE so the next fetch asks for the full history of these parameters,
            // then rethrow so the daemon backs off.
            this.viewedParameters.put(query.getParameter(), NO_VALUE);
        }
        throw new QuartetRuntimeException("Error when fetching "
                + pointValuesQueries.stream().map(IPointValueQuery::getParameter).collect(Collectors.joining(", ")), e);
    }

    /**
     * Updates the underlying pivots for the given point values and updates accordingly.
     *
     * @param pointValuesQueries the queries used to fetch the point values
     * @param updates            the updates associated with those queries
     */
    protected void processPointValuesUpdates(
            final List<? extends IPointValueQuery> pointValuesQueries,
            final List<? extends IPointValueUpdates> updates) {

        List<IPivotPointValue> toRemove = new ArrayList<>();
        List<IPivotPointValue> toAdd = new ArrayList<>();

        // Holding structureLock keeps topology listeners from changing slicingHierarchies or
        // pivotsToClear while updates are adapted and inserted.
        synchronized (this.structureLock) {
            // Throws IllegalStateException while the manager is not started; this happens before
            // any cache is touched.
            buildPivotStructures();
            // Clear all cache line which structure has actually changed
            for (String pivotToClear : pivotsToClear) {
                // A failed clear is logged and rethrown before pivotsToClear is emptied, so the next
                // cycle clears again and refetches the full history.
                try {
                    this.repositoryCacheService.clear(pivotToClear);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "An exception occurred when clearing the repository cache for pivot " + pivotToClear, e);
                    throw new QuartetRuntimeException("Cannot clear the repository cache for pivot " + pivotToClear, e);
                }
            }
            pivotsToClear.clear();


            // Queries and updates are paired by index, so updates must match pointValuesQueries in
            // size and order.
            for (int i = 0; i < pointValuesQueries.size(); ++i) {

                final IPointValueQuery query = pointValuesQueries.get(i);
                final IPointValueUpdates update = updates.get(i);


                // getUpdatesTimestamp() must not be null, because ConcurrentHashMap.replace
                // rejects null values. Boxed Long values are compared with equals.
                final Long updateTimestamp = update.getUpdatesTimestamp();
                // The timestamp the query was built from, or NO_VALUE for a full history query.
                final Long queryTimestamp = query.getPeriod().hasFromTime() ? query.getPeriod().getFromTime() : RepositoryDaemonActions.NO_VALUE;

                // Check and possibly update the updates timestamp: if no change has been done in between then apply
                // the new states of the underlying point values.Otherwise, just discard the updates and retry later
                if (this.viewedParameters.replace(query.getParameter(), queryTimestamp, updateTimestamp)) {

                    final List<? extends IPointValue> deletedPointValues = update.getDeletedPointValues();
                    final List<? extends IPointValue> newPointValues = update.getAddedOrUpdatedPointValues();

                    if (!deletedPointValues.isEmpty()) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Removing point values " + deletedPointValues);
                        }
						// Each point value is adapted once per pivot, which gives one cache row
						// per pivot.
						for (IMultiVersionActivePivot mvPivot : manager.getActivePivots().values()) {
							toRemove.addAll(adapt(deletedPointValues, mvPivot));
                        }
                    }
                    if (!newPointValues.isEmpty()) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Adding point values " + newPointValues);
                        }
						for (IMultiVersionActivePivot mvPivot : manager.getActivePivots().values()) {
							toAdd.addAll(adapt(newPointValues, mvPivot));
                        }
                    }
                }
            }
            // Additions and removals for all parameters go to the cache in one call, made only
            // when there is something to apply.
            if (!toAdd.isEmpty() || !toRemove.isEmpty()) {
                this.repositoryCacheService.insertData(toAdd, toRemove);
            }
        }
    }

    /**
     * Handles the exceptions thrown when updating the underlying pivots with the fetched point values.
     *
     * All queried parameters are reset to receive all history when fetching data.
     * <p>
     * Overriding implementations should resume the queries or lose all the updates retrieved.
     * </p>
     *
     * @param pointValuesQueries the queries used to fetch the point values, which have been lost
     * @param e                  the thrown exception
     */
    protected void onPointValueUpdateException(final List<? extends IPointValueQuery> pointValuesQueries, final Exception e) {
        for (IPointValueQuery query : pointValuesQueries) {
            this.viewedParameters.put(query.getParameter(), NO_VALUE);
        }
        throw new QuartetRuntimeException("Error when processing updates for "
                + pointValuesQueries.stream().map(IPointValueQuery::getParameter).collect(Collectors.joining(", ")), e);
    }

    /**
     * Transforms the point values fetched from Repository into point values for the given pivot,
     * with a wildcard on the first level of each slicing hierarchy unless the coordinates define it.
     *
     * @param pointValues the point values to adapt
     * @param pivot       the pivot on which point values should be adapted
     * @return the adapted point values
     */
    protected Collection<IPivotPointValue> adapt(final Collection<? extends IPointValue> pointValues, final IMultiVersionActivePivot pivot) {
        final List<IPivotPointValue> enrichedPointValues = new ArrayList<>();
        for (final IPointValue pointValue : pointValues) {
            final Map<String, String> enrichedCoordinates = new HashMap<>();
            // Every slicing first level starts as the wildcard "*" and is then overwritten by the
            // point value's own member for that level. For example, with slicing first level A,
            // coordinates {B: x} give {A: *, B: x} and coordinates {A: y} give {A: y}.
            // slicingHierarchies must already hold this pivot's id.
            for (final ILevelInfo firstLevel : this.slicingHierarchies.get(pivot.getId())) {
                enrichedCoordinates.put(firstLevel.getName(), ICoordinates.WILDCARD);
            }
            final ICoordinates coords = pointValue.getCoordinates();
            for (String lvl : coords.getLevels()) {
                enrichedCoordinates.put(lvl, coords.getMember(lvl));
            }
            enrichedPointValues.add(new EnrichedPointValue(pivot.getId(), pointValue,
                    new IndexableCoordinates(enrichedCoordinates)));
        }
        return enrichedPointValues;
    }

    /**
     * Builds the pivot dependent structures of the daemon once, when the manager is started.
     */
    protected void buildPivotStructures() {
        // Built once, on the first update after the manager starts. Later changes only come
        // through updatePivotStructureIfNeeded.
        if (!this.initialized) {
            if (canRun()) {
                for (IMultiVersionActivePivot pivot : this.manager.getActivePivots().values()) {
                    this.buildPivotStructure(pivot.getHead());
                }
                this.initialized = true;
            } else {
                throw new IllegalStateException(String.format("Manager is not started (%s). Pivot structures cannot be computed", this.manager.getStatus()));
            }
        }
    }

    /**
     * Updates the pivot dependent structures of the daemon.
     *
     * @param pivot the pivot to build the structures for
     */
    protected void buildPivotStructure(IActivePivot pivot) {
        final Set<ILevelInfo> levels = new HashSet<>();
        for (IHierarchy hierarchy : pivot.getHierarchies()) {
            if (isHierarchySlicing(hierarchy)) {
                // Only the first level of each slicing hierarchy is kept, so a slicing hierarchy
                // must have at least one level.
                final ILevel firstLevel = hierarchy.getLevels().get(0);
                levels.add(firstLevel.getLevelInfo());
            }
        }
        this.slicingHierarchies.put(pivot.getId(), levels);
    }

    /**
     * Rebuilds the pivot dependent structures of the daemon and, if they changed,
     * resets the viewed parameters and marks the pivot cache for clearing.
     *
     * @param pivot the pivot to build the structures for
     */
    protected void updatePivotStructureIfNeeded(final IActivePivot pivot) {
        synchronized (this.structureLock) {
            Set<ILevelInfo> previousLevels = this.slicingHierarchies.get(pivot.getId());
            buildPivotStructure(pivot);
            // previousLevels is null the first time a pivot is seen, and that counts as a change.
            if (this.slicingHierarchies.get(pivot.getId()).equals(previousLevels)) {
                // Nothing to do
                return;
            }
            // Invalidate the viewed parameters to permit the fetching of the all history
            this.viewedParameters.replaceAll((parameter, time) -> RepositoryDaemonActions.NO_VALUE);
            // All parameters were reset above, not only those of this pivot. This pivot's cache is
            // cleared at the start of the next processPointValuesUpdates, before rows are rebuilt
            // from the full history. An iteration already in flight fails its compare-and-set for
            // every parameter that had a timestamp, so those updates are dropped.
            pivotsToClear.add(pivot.getId());
        }
    }

    /**
     * Returns <code>true</code> if a hierarchy represents slicing dimension of a pivot, else <code>false</code>
     *
     * @param hierarchy The hierarchy to test
     * @return <code>true</code> if the hierarchy represents a slicing dimension, else <code>false</code>
     * @see #slicingHierarchies
     */
    protected boolean isHierarchySlicing(IHierarchy hierarchy) {
        // A hierarchy is slicing when it has no All member and is not the measure hierarchy.
        return !(HierarchiesUtil.isAllMember(hierarchy) || HierarchiesUtil.isMeasureHierarchy(hierarchy));
    }

    /**
     * Specialized {@link QueryCubeListener} updating the pivot structures when the topology changes.
     */
    protected class RDAQueryCubeListener extends QueryCubeListener {

        public RDAQueryCubeListener(IMultiVersionDistributedActivePivot mvPivot) {
            super(mvPivot);
        }

        @Override
        protected void topologyChanged() {
            // Rebuild from the head version after the parent listener has handled the change.
            super.topologyChanged();
            updatePivotStructureIfNeeded(this.mvPivot.getHead());
        }
    }
}
