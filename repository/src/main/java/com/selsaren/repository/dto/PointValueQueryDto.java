package com.selsaren.repository.dto;

import com.selsaren.repository.persistence.model.IPointValueQuery;
import com.selsaren.snl.dtos.TimePeriodDto;

import java.io.Serializable;

/**
 * A query for the point values of one parameter over one time period.
 */
public class PointValueQueryDto implements Serializable, IPointValueQuery {
	private static final long serialVersionUID = 1L;

	/** Parameter (also known as point name) */
	protected String parameter;

	/** Time period to query */
	protected TimePeriodDto period;

	/**
	 * Constructor
	 */
	public PointValueQueryDto() {
	}

	/**
	 * Constructor
	 * @param name Parameter name
	 * @param period Time period to query
	 */
	public PointValueQueryDto(String name, TimePeriodDto period) {
		this.parameter = name;
		this.period = period;
	}

	/**
	 * Copy constructor
	 * @param pointValue the query to copy
	 */
	public PointValueQueryDto(IPointValueQuery pointValue) {
		parameter = pointValue.getParameter();
		// Builds a new TimePeriodDto from the source period rather than sharing the source's
		// object. The parameter string is shared, which is harmless since strings are immutable.
		period = new TimePeriodDto(pointValue.getPeriod());
	}

	@Override
	public String getParameter() {
		return parameter;
	}


	/**
	 * @see #getParameter()
	 * @param name The new name
	 * @return this
	 */
	public PointValueQueryDto setParameter(String name) {
		this.parameter = name;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TimePeriodDto getPeriod() {
		return period;
	}

	/**
	 * @see #getPeriod()
	 * @param period The new one
	 * @return this
	 */
	public PointValueQueryDto setFrom(TimePeriodDto period) {
		this.period = period;
		return this;
	}

	@Override
	public String toString() {
		return toString(this);
	}

	/**
	 * Computes a suited {@link String} representation of the given {@link IPointValueQuery}
	 * @param query the {@link IPointValueQuery} to represent in a {@link String}
	 * @return a suited {@link String} representation of the given {@link IPointValueQuery}
	 */
	public static String toString(IPointValueQuery query) {
		// Uses the runtime class name, so subclasses print their own name.
		return query.getClass().getSimpleName()
				+ "{ parameter=" + query.getParameter()
				+ ", period=" + query.getPeriod()
				+ " }";
	}
}
