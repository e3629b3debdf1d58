package com.selsaren.repository.persistence.model;

import com.selsaren.snl.ITimePeriod;

/**
 * Selects the point values of one parameter within a time period.
 */
public interface IPointValueQuery {

	/**
	 * Get the parameter associated to the query.
	 * @return the parameter.
	 */
	String getParameter();

	/**
	 * Get the timespan of the query.
	 * @return the time span of the query
	 */
	ITimePeriod getPeriod();

}
