/*
 * Base for coordinates whose levels, hash code, range index and erasure are computed once by a
 * subclass and then served from fields. Equality is delegated to CoordinatesUtil and accepts any
 * ICoordinates, so an instance can equal coordinates of another class.
 */
package com.selsaren.repository.coordinates.impl;

import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.IErasure;
import com.selsaren.repository.coordinates.IIndexableCoordinates;
import com.selsaren.repository.coordinates.util.CoordinatesUtil;

import gnu.trove.set.TIntSet;

import java.util.ArrayList;
import java.util.List;

public abstract class AIndexableCoordinates implements IIndexableCoordinates {

	/** Coordinates levels, they belong to this object lifecycle */
	protected final List<String> levels = new ArrayList<>();

	/** Indexable cached hash code */
	protected int hashCode;

	/** Range in which these coordinates belong */
	protected TIntSet rangeCoordinates;

	/** Erasure describing similar coordinates */
	protected IErasure erasure;

	/**
	 * @see ICoordinates#getLevels()
	 */
	@Override
	public List<String> getLevels() {
		// The field list itself is returned, so changes a caller makes to it alter these
		// coordinates without updating the cached hash code or erasure.
		return levels;
	}

	/**
	 * @see IIndexableCoordinates#getErasure()
	 */
	@Override
	public IErasure getErasure() {
		return erasure;
	}

	/**
	 * @see IIndexableCoordinates#getRangeCoordinatesIndex()
	 */
	@Override
	public TIntSet getRangeCoordinatesIndex() {
		return rangeCoordinates;
	}

	@Override
	public int hashCode() {
		// Returns the cached value as is; it stays 0 unless a subclass constructor assigns it.
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) return false;
		if (obj instanceof ICoordinates) {
			return CoordinatesUtil.equals(this, (ICoordinates) obj);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return CoordinatesUtil.toString(this);
	}

}
