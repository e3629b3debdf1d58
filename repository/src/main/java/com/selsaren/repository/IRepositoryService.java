package com.selsaren.repository;

import com.selsaren.repository.params.IParameter;
import com.selsaren.repository.params.IParameterChangeListener;
import com.selsaren.repository.params.IParameterUpdate;
import com.selsaren.repository.persistence.IUpdateRequest;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.repository.persistence.model.IPointValueQuery;

import java.util.List;

/**
 * The {@link IRepositoryService} API defines all the service points necessary to read/update
 * {@link IParameter}s. In addition to {@link IParameter} CRUD operations, it also currently allows to
 * register {@link IParameterChangeListener}s that listen {@link IParameterUpdate}.</br>
 *
 * 
 */
public interface IRepositoryService {

    /**
     * @return A String {@link List} of possible {@link IParameter} names.<br>
     *         If the underlying {@link IRepository} has no {@link IParameter} this {@link IParameter}
     *         name {@link List} will be empty.
     */
    List<String> getParameters();

    /**
     * @param key The name of the {@link IParameter} to fetch.
     * @param activeOnly A {@link Boolean#TRUE} will only return the active {@link IPointValue}s,
     * 		  whereas {@link Boolean#FALSE} will return all {@link IPointValue}s in history (i.e. also
     * 		  those who were discarded or not yet committed).</br>
     * @return The persisted {@link IPointValue} associated with a given {@link IParameter} name.<br>
     *         If the name used as parameter is null this method will return null.
     */
    IParameter getParameter(final String key, final boolean activeOnly);
    
    /**
     * Fetches the latest effective {@link IParameter}.
     * 
     * @param parameterName The name of the desired {@link IParameter}.
     * 
     * @return The latest effective {@link IParameter} or null if there is no such {@link IParameter}.
     */
    IParameter getEffectiveParameter(final String parameterName);

    /**
     * Returns all the changes that have occurred in between two time periods for the parameters
     * matching the coordinates-based queries.
     * 
     * @param queries
     *            A {@link List} of {@link IPointValueQuery} for updates to fetch.<br>
     * @param activeOnly A {@link Boolean#TRUE} will only return the active {@link IPointValue}s,
     * 		  whereas {@link Boolean#FALSE} will return all {@link IPointValue}s in history (i.e. also
     * 		  those who where discarded or not yet committed).</br>
     *
     * @return A single {@link IPointValueUpdates} for each requested {@link IPointValueQuery}.</br>
     */
    List<IPointValueUpdates> getChanges(final List<? extends IPointValueQuery> queries, final boolean activeOnly);
    
    /**
     * Returns all the changes that have occurred in between two time periods for the parameters
     * matching the coordinates-based queries.
     * 
     * @param queries
     *            A {@link List} of {@link IPointValueQuery} for updates to fetch.<br>
     *            
     * @return A single {@link IPointValueUpdates} for each requested {@link IPointValueQuery}.</br>
     */
    List<IPointValueUpdates> getEffectiveChanges(final List<? extends IPointValueQuery> queries);

    /**
     * Returns the change history for a specific {@link IParameter}.
     *
     * @param parameter The unique name of the {@link IParameter} to fetch the history of.
     * @return A {@link List} of the {@link IPointValue}s in the history of the {@link IParameter}.
     */
    List<IPointValue> getHistory(final String parameter);

    /**
     * Directly used to execute an {@link IParameterUpdate} once (as opposed to {@link #prepare(IParameterUpdate)} and {@link #commit(IParameterUpdate)}).
     * 
     * It is the committed version of {@link #prepare(IParameterUpdate)}. The applied {@link IParameterUpdate} in {@link IRepository} 
     * will therefore be committed right away: {@link IPointValue#isPending()} will be false.
     * 
     * Note: This modification is <b>NOT</b> reversible.
     * 
     * @param update An {@link IParameterUpdate} representing changes required for apply to an {@link IRepository}.
     * @return An {@link IParameterUpdate} representing the changes that were made to the {@link IRepository} with their audit & key.
     */
    IParameterUpdate<IPointValue.IKey, IPointValue> execute(final IParameterUpdate<? extends IPointValue.IKey, ? extends IPointValue> update);

    /**
     * Create a prepared data preview.
     * 
     * A pending operation must not have any impact on the {@link IRepository} since it will not be commited.
     * 
     * @param update The uncommitted {@link IParameterUpdate} to apply to this user's {@link IRepository}.
     * @return The resulting {@link IParameterUpdate} representing the changes made.
     */
    IParameterUpdate<IPointValue.IKey, IPointValue.IKey> prepare(final IParameterUpdate<? extends IPointValue.IKey, ? extends IPointValue> update);
    
    /**
     * Amend an already commited {@link IPointValue}.
     * 
     * @param requests A {@link List} of {@link IUpdateRequest} altering active {@link IPointValue} in some way.
     * 
     * @return The amended {@link IPointValue}.
     */
    List<IPointValue> amend(final List<? extends IUpdateRequest<? extends IPointValue.IKey, ? extends IPointValue>> requests);

    /**
     * Handles {@link IParameterUpdate} persistence, {@link IRepository} update, historization and caching
     * 
     * @param update A {@link IParameterUpdate} representing a prepared data changeset, ie. with non - temporary
     *        keys.
     * @return {@link IParameterUpdate} This operation can be reverted (without notification) with
     *         {@link IRepositoryService#cancel(IParameterUpdate)}.
     */
    IParameterUpdate<IPointValue.IKey, IPointValue> commit(final IParameterUpdate<? extends IPointValue.IKey, ? extends IPointValue.IKey> update);

    /**
     * Cancels an {@link IParameterUpdate} that is being autosaved (musn't be committed).
     * 
     * @param update A {@link IParameterUpdate} representing the changes that were made to the underlying {@link IRepository}.
     */
    void cancel(final IParameterUpdate<? extends IPointValue.IKey, ? extends IPointValue.IKey> update);

    /**
     * Subscribe to persisted {@link IParameterUpdate} received by <b>this</b> {@link IRepositoryService} instance. <i>Note : any
     * {@link IParameterUpdate} received by listener will be a cache refresh event or a pending
     * update.</i> Cache refresh events are servce internal and should be trigerred by {@link IRepositoryService} only. 
     * Manually triggering such events would problably cause instable or unwanted states for the proper functioning of the service.
     * 
     * @param listener A {@link IParameterChangeListener} in charge of receiving {@link IParameterUpdate}s.
     */
    long registerListener(final IParameterChangeListener listener);

    /**
     * Unregisters an existing listener from receiving events.
     * 
     * @param listenerId the id of the listener to unregister
     */
    void unregisterListener(final long listenerId);
    
    /**
     * @return The service handler that refreshes the background cache on polling basis.
     */
    IRespositoryServiceDaemon getDaemon();
}
