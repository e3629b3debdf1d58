/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.multiversion;

/** A committed version of the datastore, ordered by its id. */
public interface IEpoch {
	long getId();
}
