/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.multiversion.impl;

import com.selsaren.multiversion.IEpoch;

/**
 * The epoch of a datastore version.
 */
public class Epoch implements IEpoch {
	protected final long id;

	public Epoch(long id) {
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}
}
