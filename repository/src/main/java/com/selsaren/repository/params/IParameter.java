package com.selsaren.repository.params;

import com.selsaren.repository.persistence.model.IPointValue;

import java.util.List;

/**
 * A named parameter together with the list of its point values.
 */
public interface IParameter {

    /** @return the name of this parameter */
    String getName();

    /** @return the point values of this parameter */
    List<IPointValue> getPointValues();
}
