package com.selsaren.repository;

import com.selsaren.repository.persistence.model.IPointValue;

import java.util.List;

/**
 * Interface summarising updates within an interval of history of a given query.
 * <br>All {@link IPointValue} are returned in the order of their audit times,
 * from oldest to newest.
 * 
 */
public interface IPointValueUpdates {

	/**
	 * @return A {@link List} of {@link IPointValue} to add/update to the cached view of the updated parameters.
	 */
	List<IPointValue> getAddedOrUpdatedPointValues();
	
	/**
	 * @return A {@link List} of {@link IPointValue} to remove from the cached view of the updated parameters.
	 */
	List<IPointValue> getDeletedPointValues();
	
	/**
	 * @return The timestamp of the latest audit operation timestamp.
	 */
	Long getUpdatesTimestamp();
}
