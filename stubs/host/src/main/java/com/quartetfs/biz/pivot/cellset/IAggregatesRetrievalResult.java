/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cellset;

/** A result of a retrieval of aggregates. */
public interface IAggregatesRetrievalResult {
}
