/*
 * Captures a level list as its Jackson-serialized string, so coordinates with the same levels
 * share an equal erasure whatever their members. Equality, hash code and toString all work on that
 * string, so level order matters: create sorts the list first, while the constructor serializes
 * the list in the order given.
 */
package com.selsaren.repository.coordinates.impl;

import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.repository.coordinates.IErasure;
import com.selsaren.repository.coordinates.util.CoordinatesUtil;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.serialization.SerializerException;

import java.util.Collections;
import java.util.List;

public class Erasure implements IErasure {

	/** Sorted list of levels, serialized */
	protected final String erasure;

	/**
	 * Creates an instance from sorted list of levels
	 * 
	 * @param levels
	 *            in which these instances will dwell
	 */
	public Erasure(List<String> levels) {
		try {
			this.erasure = JacksonSerializer.serialize(levels);
		} catch (SerializerException ex) {
			// The checked serialization failure is rethrown unchecked, so callers of the
			// constructor need not handle SerializerException.
			throw new QuartetRuntimeException("Failed to create erasure for " + levels, ex);
		}
	}

	public static Erasure create(List<String> levels) {
		// The sort happens in place with CoordinatesUtil.STRING_COMPARATOR, so the list the caller
		// passed is itself reordered.
		Collections.sort(levels, CoordinatesUtil.STRING_COMPARATOR);
		return new Erasure(levels);
	}

	/**
	 * @see com.selsaren.repository.coordinates.IErasure#getErasure()
	 */
	@Override
	public Object getErasure() {
		return erasure;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((erasure == null) ? 0 : erasure.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Erasure other = (Erasure) obj;
		if (erasure == null) {
			if (other.erasure != null)
				return false;
		} else if (!erasure.equals(other.erasure))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return erasure;
	}

}
