/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates;

import com.quartetfs.biz.pivot.ILocation;

import java.util.Set;

/** The effect of an event on a continuous query. */
public interface IImpact {
	Set<ILocation> getImpactedLocations();
}
