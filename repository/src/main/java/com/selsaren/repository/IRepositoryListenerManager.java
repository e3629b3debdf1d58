package com.selsaren.repository;

import com.selsaren.repository.params.IParameterChangeListener;
import com.selsaren.repository.params.IParameterUpdate;
import com.selsaren.repository.persistence.model.IPointValue;

import java.util.Map;
import java.util.Set;

/**
 * The {@link IRepositoryListenerManager} holds all information related to the registered {@link IParameterChangeListener}s.
 * <br>It is also responsible for refreshing published {@link IParameterUpdate}s batches of notifications (to be sent to listeners).
 *
 */
public interface IRepositoryListenerManager {

	/**
	 * Adds the {@link IParameterUpdate} to the event publication DAEMON.
	 * 
	 * @param events the event to add to the event queue.
	 */
	void publishAsynchronously(final IParameterUpdate<IPointValue.IKey, IPointValue> events);

	/**
	 * Updates the {@link IParameterUpdate} cache and publishes the corresponding listeners.
	 */
	void flushEvents();

	/**
	 * @return {@link Map} all the registered {@link IParameterChangeListener}s.
	 */
	Map<Long, IParameterChangeListener> getListeners();

	/**
	 * Adds a {@link IParameterChangeListener}
	 * to the underlying {@link Map} of all listeners to notify on updates.
	 * 
	 * @param listener the new {@link IParameterChangeListener} to add to registration cache.
	 *        
	 * @return The ID of the {@link IParameterChangeListener}.
	 */
	long addListener(final IParameterChangeListener listener);

	/**
	 * Removes a {@link IParameterChangeListener} from the underlying {@link Map}.
	 * 
	 * @param listenerId The ID of the listener to remove from registration
	 */
	void removeListener(final long listenerId);

    /**
     * @param parameterName Name the listened {@link IParameter}.
     * @return True if there is a listener to the given parameter.
     */
    boolean hasListenerForParameter(final String parameterName);

    /**
     * @return All {@link IParameter}s with at least 1 listener.
     */
    Set<String> getParameters();
}
