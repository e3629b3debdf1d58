package com.selsaren.repository;

import com.selsaren.repository.persistence.model.IPointValue;

/**
 * A class to simplify the {@link IRepositoryService} API.
 * Essentially representing a coordinates -> value entry.
 *
 * <p>
 *     This interface wraps the notion of <b>coordinates to value entry</b> result of
 *     a {@link IRepositoryService#get(String, String, ICoordinates) get} operation.
 * </p>
 */
public interface IRepositoryResult extends Comparable<IRepositoryResult> {
	
	IPointValue.IKey getKey();
	
	/**
	 * A primitive double, so a result always carries a number and never a null value.
	 */
	double getValue();

	/**
	 * Boxed, unlike getValue, so this can be null.
	 */
	Long getExpiration();
}
