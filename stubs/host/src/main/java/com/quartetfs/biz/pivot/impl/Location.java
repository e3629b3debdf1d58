/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.IPointLocationReader;

import java.util.Arrays;

/** A location: coordinates per hierarchy, null for a wildcard. */
public class Location implements IPointLocationReader {
	protected final Object[][] coordinates;

	public Location(Object[]... coordinates) {
		this.coordinates = coordinates;
	}

	public static Object[][] coordinates(ILocation location) {
		Object[][] coordinates = new Object[location.getHierarchyCount()][];
		for (int h = 0; h < coordinates.length; h++) {
			coordinates[h] = new Object[location.getLevelDepth(h)];
			for (int l = 0; l < coordinates[h].length; l++) {
				coordinates[h][l] = location.getCoordinate(h, l);
			}
		}
		return coordinates;
	}

	@Override
	public int getHierarchyCount() {
		return coordinates.length;
	}

	@Override
	public int getLevelDepth(int hierarchy) {
		return coordinates[hierarchy].length;
	}

	@Override
	public Object getCoordinate(int hierarchy, int level) {
		return coordinates[hierarchy][level];
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Location && Arrays.deepEquals(coordinates, ((Location) obj).coordinates);
	}

	@Override
	public int hashCode() {
		return Arrays.deepHashCode(coordinates);
	}
}
