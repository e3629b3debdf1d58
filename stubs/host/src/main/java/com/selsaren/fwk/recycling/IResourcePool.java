/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.fwk.recycling;

/** A fixed set of reusable resources: take one, use it, give it back. */
public interface IResourcePool<T> {
	/** @return a free resource, waiting for one if all are taken */
	T acquire();

	/** @param resource a resource taken from this pool, now free again */
	void release(T resource);
}
