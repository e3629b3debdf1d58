package com.selsaren.repository.mdx.impl;

import com.selsaren.repository.IParameterEvent;
import com.selsaren.repository.IParameterListener;
import com.selsaren.repository.IParameterStream;
import com.selsaren.repository.IRepositoryCacheService;
import com.selsaren.repository.impl.FilteredParameterEvent;
import com.quartetfs.pivot.mdx.IMdxAddon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * {@link ParameterStoreStream} is responsible for managing {@link IParameterListener}.<br>
 * A stream is created for each query with LookUp function. When a listener registers,
 * the stream registers on the repository cache service to listen for parameter updates.
 * 
 */
public class ParameterStoreStream implements IParameterStream, IParameterListener, IMdxAddon {
	/** class logger */
	protected static final Logger LOGGER = Logger.getLogger(ParameterStoreStream.class.getName());

	/** the pivot id */
	protected final String pivot;
	/** the repository cache service */
	protected final IRepositoryCacheService repoCacheService;
	/** parameters for filtering out non watched parameters */
	protected final Set<String> parameters;
	/** listeners targeting this query */
	protected final List<IParameterListener> listeners;
	/** flag indicating if query is registered onto repository updates */
	protected boolean registered = false;

	/**
	 * Constructor.
	 *
	 * @param pivot the pivot
	 * @param repoCacheService the repository cache service
	 */
	public ParameterStoreStream(String pivot, IRepositoryCacheService repoCacheService) {
		super();
		this.pivot = pivot;
		this.repoCacheService = repoCacheService;
		// A concurrent set, so watch can add parameters while onParameterUpdate copies them.
		this.parameters = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
		this.listeners = new ArrayList<IParameterListener>();
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsaren.repository.IParameterStream#watch(java.lang.String)
	 */
	@Override
	public void watch(String parameter) {
		parameters.add(parameter);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsaren.repository.IParameterStream#register(com.selsaren.repository.IParameterListener)
	 */
	@Override
	public void register(IParameterListener listener) {
		// TODO use a CopyOnWriteArrayList to register listeners
		synchronized (listeners) {
			listeners.add(listener);

			// The stream registers with the repository cache service only once, on the first
			// listener, however many listeners follow.
			if (!registered) {
				repoCacheService.addListener(this);
				registered = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsaren.repository.IParameterStream#deRegister(com.selsaren.repository.IParameterListener)
	 */
	@Override
	public void deRegister(IParameterListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			// Removing the last listener detaches the stream; a later register attaches it again.
			if (listeners.isEmpty()) {
				repoCacheService.removeListener(this);
				registered = false;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsaren.repository.IParameterListener#onParameterUpdate(com.selsaren.repository.IParameterEvent)
	 */
	@Override
	public void onParameterUpdate(IParameterEvent update) {

		Map<String, Set<String>> filters = new HashMap<String, Set<String>>();
		// Only keep the parameters watched for this pivot
		filters.put(pivot, new HashSet<String>(parameters));
		FilteredParameterEvent eventForListeners = new FilteredParameterEvent(filters, update);

		// Listeners are not called when no watched parameter changed.
		if (!eventForListeners.isEmpty()) {
			// To avoid blocking all the time a listener we copy the list.
			List<IParameterListener> currentListeners;
			synchronized (listeners) {
				currentListeners = new ArrayList<IParameterListener>(listeners);
			}
			// Iterating a copy lets a listener register or deregister during notification without
			// disturbing this loop.
			for (IParameterListener listener : currentListeners) {
				listener.onParameterUpdate(eventForListeners);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.quartetfs.pivot.mdx.IMdxAddon#getDecoratorPluginKey()
	 */
	public String getDecoratorPluginKey() {
		// Same value as the plugin key of LookupMdxContinuousDecorator.
		return LookUpFunction.LOOK_UP;
	}

}
