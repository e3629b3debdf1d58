/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.ILocation;

/** A location whose wildcards are to be expanded. */
public class LocationPattern {
	protected final ILocation location;

	public LocationPattern(ILocation location) {
		this.location = location;
	}
}
