package com.selsaren.repository.coordinates;

import java.io.Serializable;

/**
 * Hides the erasure of some coordinates. The object returned by {@link #getErasure()} is used to
 * determine if coordinates are similar outside their content (aka excluding member positions).
 *
 * @see IIndexableCoordinates#getErasure()
 */
public interface IErasure extends Serializable {

	/**
	 * @return some object that define coordinates level excluding their members.
	 */
	public Object getErasure();

}
