package com.selsaren.snl.dtos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selsaren.snl.ITimePeriod;

import java.io.Serializable;
import java.util.Objects;

/**
 * Mutable time period; a null bound is open.
 */
public class TimePeriodDto implements ITimePeriod, Serializable {
	private static final long serialVersionUID = 1L;

	/** Lower bound, null when open */
	protected Long from;
	/** Upper bound, null when open */
	protected Long to;

	/**
	 * An open period, both bounds unset.
	 */
	public TimePeriodDto() {
	}

	/**
	 * Copy constructor.
	 * @param period the period to copy
	 */
	public TimePeriodDto(ITimePeriod period) {
		this.from = period.hasFromTime() ? period.getFromTime() : null;
		this.to = period.hasToTime() ? period.getToTime() : null;
	}

	/**
	 * Sets the lower bound.
	 * @param from the lower bound, null for none
	 * @return this
	 */
	public TimePeriodDto from(Long from) {
		this.from = from;
		return this;
	}

	/**
	 * Sets the upper bound.
	 * @param to the upper bound, null for none
	 * @return this
	 */
	public TimePeriodDto to(Long to) {
		this.to = to;
		return this;
	}

	public Long getFrom() {
		return from;
	}

	public void setFrom(Long from) {
		this.from = from;
	}

	public Long getTo() {
		return to;
	}

	public void setTo(Long to) {
		this.to = to;
	}

	@Override
	public boolean hasFromTime() {
		return from != null;
	}

	@Override
	@JsonIgnore
	public long getFromTime() {
		return from;
	}

	@Override
	public boolean hasToTime() {
		return to != null;
	}

	@Override
	@JsonIgnore
	public long getToTime() {
		return to;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TimePeriodDto && Objects.equals(from, ((TimePeriodDto) obj).from)
				&& Objects.equals(to, ((TimePeriodDto) obj).to);
	}

	@Override
	public int hashCode() {
		return Objects.hash(from, to);
	}

	@Override
	public String toString() {
		return "[" + from + ", " + to + "]";
	}
}
