/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates.impl;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.query.aggregates.IImpact;

import java.util.Set;

/** Plain impact. */
public class Impact implements IImpact {
	protected final Set<ILocation> impactedLocations;

	public Impact(ILocation location, Set<ILocation> impactedLocations, Set<ILocation> removedLocations) {
		this.impactedLocations = impactedLocations;
	}

	@Override
	public Set<ILocation> getImpactedLocations() {
		return impactedLocations;
	}
}
