/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates.impl;

import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.query.aggregates.IAggregatesContinuousQueryEngine;
import com.quartetfs.biz.pivot.query.aggregates.IStream;
import com.selsaren.multiversion.IEpoch;

/** Sends events to the engine. */
public abstract class AStream<E> implements IStream<E> {
	protected final IAggregatesContinuousQueryEngine engine;

	public AStream(IAggregatesContinuousQueryEngine engine, IMultiVersionActivePivot pivot) {
		this.engine = engine;
	}

	protected void sendEvent(E event, IEpoch epoch) {
		engine.receiveEvent(this, event, epoch);
	}
}
