package com.selsaren.snl.persistence;

/**
 * The trace of one change made to the repository.
 */
public interface IAudit {

	/** @return the id of this audit; ids only grow */
	long getId();

	/** @return when the change was made, in epoch milliseconds */
	long getTime();
}
