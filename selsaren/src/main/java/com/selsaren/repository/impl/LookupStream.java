/*
 * Relays parameter update events from the repository cache service to the continuous query engine
 * under the LOOK_UP key: once setRepositoryCacheService registers this stream as a listener, each
 * onParameterUpdate call is forwarded together with the event's epoch.
 */
package com.selsaren.repository.impl;

import com.selsaren.repository.IParameterEvent;
import com.selsaren.repository.IParameterListener;
import com.selsaren.repository.IRepositoryCacheService;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.query.aggregates.IAggregatesContinuousQueryEngine;
import com.quartetfs.biz.pivot.query.aggregates.IStream;
import com.quartetfs.biz.pivot.query.aggregates.impl.AStream;
import com.quartetfs.fwk.QuartetExtendedPluginValue;

@QuartetExtendedPluginValue(intf = IStream.class, key = LookupStream.PLUGIN_KEY)
public class LookupStream extends AStream<IParameterEvent> implements IParameterListener {

	/** Serial version id */
	private static final long serialVersionUID = 1L;

	/** PLUGIN_KEY */
	public final static String PLUGIN_KEY= "LOOK_UP";

	/** Cache service */
	protected IRepositoryCacheService cacheService;
	
	/**
	 * Constructor
	 * 
	 * @param engine
	 * @param pivot
	 */
	public LookupStream(IAggregatesContinuousQueryEngine engine, IMultiVersionActivePivot pivot) {
		super(engine, pivot);
	}

	/* (non-Javadoc)
	 * @see com.quartetfs.biz.pivot.query.aggregates.impl.AStream#getEventType()
	 */
	@Override
	public Class<IParameterEvent> getEventType() {
		// Ties this stream to IParameterEvent, the event type consumed by LookupHandler, whose
		// stream key is also LOOK_UP.
		return IParameterEvent.class;
	}

	/**
	 * @param cacheService the cacheService to set
	 */
	public void setRepositoryCacheService(IRepositoryCacheService cacheService) {
		this.cacheService = cacheService;
		// Registration happens only in this setter, so no update reaches onParameterUpdate until
		// the cache service is set.
		this.cacheService.addListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.quartetfs.biz.pivot.IPlugin#getType()
	 */
	@Override
	public String getType() {
		return PLUGIN_KEY;
	}
	
	/* (non-Javadoc)
	 * @see com.selsaren.repository.IParameterListener#onParameterUpdate(com.selsaren.repository.IParameterEvent)
	 */
	@Override
	public void onParameterUpdate(IParameterEvent update) {
		// Sends the event with the epoch carried by the event itself, so each update stays tied to
		// the epoch recorded when it was built.
		sendEvent(update, update.getEpoch());
	}
}
