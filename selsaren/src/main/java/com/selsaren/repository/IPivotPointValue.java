package com.selsaren.repository;

import com.selsaren.repository.persistence.model.IPointValue;

/**
 * A {@link IPointValue} with an additional pivot id information.
 */
public interface IPivotPointValue extends IPointValue {
	/**
	 * @return The pivot for which this parameter value is relevant.
	 */
	String getPivotId();
}
