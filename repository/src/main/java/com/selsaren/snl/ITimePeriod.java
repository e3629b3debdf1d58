package com.selsaren.snl;

/**
 * A period of time with optional bounds, in epoch milliseconds. An unset bound leaves that side
 * open.
 */
public interface ITimePeriod {

	/** @return true if the period has a lower bound */
	boolean hasFromTime();

	/** @return the lower bound; only meaningful if {@link #hasFromTime()} */
	long getFromTime();

	/** @return true if the period has an upper bound */
	boolean hasToTime();

	/** @return the upper bound; only meaningful if {@link #hasToTime()} */
	long getToTime();
}
