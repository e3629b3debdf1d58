package com.selsaren.repository.coordinates;

import gnu.trove.set.TIntSet;

import java.io.Serializable;

/**
 * {@link ICoordinates} that can be indexed: it exposes the range coordinates it belongs to and its
 * erasure.
 *
 * @see IIndexableCoordinates#getRangeCoordinatesIndex()
 */
public interface IIndexableCoordinates extends ICoordinates, Serializable {

	/**
	 * @return the indexed range coordinates
	 */
	TIntSet getRangeCoordinatesIndex();

	/**
	 * @return the coordinates erasure.
	 */
	IErasure getErasure();

}
