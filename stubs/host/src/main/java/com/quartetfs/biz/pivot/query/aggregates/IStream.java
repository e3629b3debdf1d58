/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates;

/** A source of events; its type is its stream key. */
public interface IStream<E> {
	Class<E> getEventType();

	String getType();
}
