/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk.query;

public interface IContinuousQuery<A, B> {
}
