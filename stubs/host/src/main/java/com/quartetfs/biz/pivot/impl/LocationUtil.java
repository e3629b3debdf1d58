/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/** Location hierarchy i is pivot hierarchy i + 1. */
public class LocationUtil {

	public static boolean belongsToScope(ILocation scope, ILocation point) {
		for (int h = 0; h < scope.getHierarchyCount(); h++) {
			for (int l = 0; l < scope.getLevelDepth(h); l++) {
				Object coordinate = scope.getCoordinate(h, l);
				if (l >= point.getLevelDepth(h) || coordinate != null && !coordinate.equals(point.getCoordinate(h, l))) {
					return false;
				}
			}
		}
		return true;
	}

	public static List<ILevelInfo> computeWildcardLevels(ILocation location, List<? extends IHierarchy> hierarchies, Supplier<List<ILevelInfo>> factory) {
		List<ILevelInfo> levels = factory.get();
		for (int h = 0; h < location.getHierarchyCount(); h++) {
			for (int l = 0; l < location.getLevelDepth(h); l++) {
				if (location.getCoordinate(h, l) == null) {
					levels.add(hierarchies.get(h + 1).getLevels().get(l).getLevelInfo());
				}
			}
		}
		return levels;
	}

	/** The points of a pattern: each wildcard takes each member of its level. */
	public static class Expander {
		protected final Iterator<ILocation> points;

		public Expander(List<? extends IHierarchy> hierarchies, LocationPattern pattern) {
			ILocation location = pattern.location;
			List<ILocation> points = List.of(location);
			for (int h = 0; h < location.getHierarchyCount(); h++) {
				for (int l = 0; l < location.getLevelDepth(h); l++) {
					if (location.getCoordinate(h, l) == null) {
						List<ILocation> expanded = new ArrayList<>();
						for (ILocation point : points) {
							for (Object member : hierarchies.get(h + 1).getLevels().get(l).getMembers()) {
								Object[][] coordinates = Location.coordinates(point);
								coordinates[h][l] = member;
								expanded.add(new Location(coordinates));
							}
						}
						points = expanded;
					}
				}
			}
			this.points = points.iterator();
		}

		public boolean hasNext() {
			return points.hasNext();
		}

		public ILocation next() {
			return points.next();
		}
	}
}
