/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot;

/**
 * A location in a cube: for each hierarchy but the measures, one coordinate per level down to its
 * depth. A null coordinate is a wildcard; the All member is the String "AllMember".
 */
public interface ILocation {
	int getHierarchyCount();

	int getLevelDepth(int hierarchy);

	Object getCoordinate(int hierarchy, int level);
}
