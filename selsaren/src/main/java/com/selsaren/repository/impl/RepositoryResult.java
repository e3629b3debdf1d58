/*
 * Holds one looked-up point value with its key and an expiration, which may be null because it is
 * a boxed Long. Results sort by value, and equality, hashing and text are delegated to
 * RepositoryResultDto so both types share one definition.
 */
package com.selsaren.repository.impl;

import com.selsaren.repository.IRepositoryResult;
import com.selsaren.repository.dto.RepositoryResultDto;
import com.selsaren.repository.persistence.model.IPointValue;

public class RepositoryResult implements IRepositoryResult {

	/** key */
	protected final IPointValue.IKey key;
	/** value */
	protected final double value;
	/** expirationDate */
	protected final Long expiration;

	public RepositoryResult(IPointValue.IKey key, double value, Long expiration) {
		super();
		this.key = key;
		this.value = value;
		this.expiration = expiration;
	}

	@Override
	public IPointValue.IKey getKey() {
		return key;
	}

	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Long getExpiration() {
		return expiration;
	}

	@Override
	public int compareTo(IRepositoryResult o) {
		// Ordering ignores key and expiration: a result of 1.5 sorts before 2.0 whatever their
		// keys.
		return Double.compare(value, o.getValue());
	}

	@Override
	public int hashCode() {
		// hashCode and equals both defer to RepositoryResultDto, keeping them consistent.
		return RepositoryResultDto.hashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return RepositoryResultDto.equals(this, obj);
	}

	@Override
	public String toString() {
		return RepositoryResultDto.toString(this);
	}

}
