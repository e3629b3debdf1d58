/*
 * Wraps a stored point value together with the id of the pivot it was produced for and,
 * optionally, a replacement set of coordinates. Every accessor except getPivotId and
 * getCoordinates simply forwards to the wrapped value, so this object adds pivot scoping without
 * copying any point value data.
 */
package com.selsaren.repository.impl;

import com.selsaren.repository.IPivotPointValue;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.snl.persistence.IAudit;

public class EnrichedPointValue implements IPivotPointValue {
	
	/**
	 * The source pivot identifier.
	 */
	protected final String pivotId;
	
	/**
	 * The underlying point value.
	 */
	protected final IPointValue underlying;
	
	/**
	 * The enriched coordinates.
	 */
	protected final ICoordinates enrichedCoordinates;
	
	
	/**
	 * Creates an {@link EnrichedPointValue} instance from the specified parameters.
	 * @param pivotId the target pivot ID
	 * @param underlying the underlying point values
	 * @param enrichedCoordinates the enriched coordinates
	 */
	public EnrichedPointValue(String pivotId, IPointValue underlying, ICoordinates enrichedCoordinates) {
		super();
		this.pivotId = pivotId;
		this.underlying = underlying;
		this.enrichedCoordinates = enrichedCoordinates;
	}
	
	@Override
	public long getId() {
		return this.underlying.getId();
	}

	@Override
	public IPointValue.IKey getKey() {
		// The key pairs this value's id with the id of its creation audit, so getCreatedAt must
		// not return null here or the call throws a NullPointerException.
		return new PointValueDto.KeyDto(getId(), getCreatedAt().getId());
	}

	@Override
	public String getName() {
		return this.underlying.getName();
	}

	@Override
	public ICoordinates getCoordinates() {
		// When no enriched coordinates were supplied, the wrapped value's own coordinates are
		// used, so a wrapper built with null behaves like the plain point value.
		return this.enrichedCoordinates != null ? this.enrichedCoordinates : this.underlying.getCoordinates();
	}

	@Override
	public double getValue() {
		return this.underlying.getValue();
	}

	@Override
	public IAudit getCreatedAt() {
		return this.underlying.getCreatedAt();
	}

	@Override
	public IAudit getDeletedAt() {
		return this.underlying.getDeletedAt();
	}

	@Override
	public boolean isPending() {
		return this.underlying.isPending();
	}

	@Override
	public Long getExpiration() {
		return this.underlying.getExpiration();
	}

	@Override
	public String getPivotId() {
		return this.pivotId;
	}

	@Override
	public Long getActivation() {
		return this.underlying.getActivation();
	}

	@Override
	public String getProperties() {
		return this.underlying.getProperties();
	}

}
