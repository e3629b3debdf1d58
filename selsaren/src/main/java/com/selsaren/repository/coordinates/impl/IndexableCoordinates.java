/*
 * Coordinates backed by a level-to-member map. The main constructor copies the map's keys into
 * levels, sorts them, and then builds the erasure, hash code and range index in that order. The
 * other constructors only turn their input into such a map first.
 */
package com.selsaren.repository.coordinates.impl;

import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.util.CoordinatesUtil;

import java.util.Collections;
import java.util.Map;

public class IndexableCoordinates extends AIndexableCoordinates {

	/** Coordinate's coordinates map */
	protected final Map<String, String> coordinatesMap;

	public IndexableCoordinates(Map<String, String> coordinates) {
		super();
		// The map is kept by reference, so getMember reads what the caller's map holds at lookup
		// time, while levels and hash code stay as computed here.
		this.coordinatesMap = coordinates;

		levels.addAll(coordinates.keySet());
		Collections.sort(levels, CoordinatesUtil.STRING_COMPARATOR);

		this.erasure = new Erasure(levels);
		this.hashCode = CoordinatesUtil.hashCode(this);
		this.rangeCoordinates = CoordinatesUtil.rangeCoordinates(this);
	}

	/**
	 * Creates empty coordinates.
	 */
	public IndexableCoordinates() {
		this(Collections.emptyMap());
	}

	/**
	 * @param levelMembers
	 *            pairs of level and member
	 */
	public IndexableCoordinates(String... levelMembers) {
		this(CoordinatesUtil.asMap(levelMembers));
	}

	/**
	 * @param value
	 *            to copy
	 */
	public IndexableCoordinates(ICoordinates value) {
		this(CoordinatesUtil.asMap(value));
	}

	/**
	 * @see com.selsaren.repository.coordinates.ICoordinates#getMember(java.lang.String)
	 */
	@Override
	public String getMember(String level) {
		return coordinatesMap.get(level);
	}

}
