/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates;

import com.quartetfs.biz.pivot.ILocation;

/** Turns the events of its stream into impacts. */
public interface IAggregatesContinuousHandler<E> {
	IImpact computeImpact(ILocation location, E event);

	String getStreamKey();

	String getType();
}
