/* Stand-in for the host engine: only what the project calls. */
package com.activeviam.lic.impl;

/**
 * Licence check. This stand-in holds no licence: every feature it guards is refused, and nothing
 * can turn it on.
 */
public final class Licensing {
	private static final Licensing LICENSE = new Licensing();

	private Licensing() {
	}

	public static Licensing getLicense() {
		return LICENSE;
	}

	public boolean getActiveMonitorlEnabled() {
		return false;
	}
}
