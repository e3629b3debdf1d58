/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates;

import com.selsaren.multiversion.IEpoch;

/** Gives the events of streams to handlers. */
public interface IAggregatesContinuousQueryEngine {
	<E> void receiveEvent(IStream<E> stream, E event, IEpoch epoch);
}
