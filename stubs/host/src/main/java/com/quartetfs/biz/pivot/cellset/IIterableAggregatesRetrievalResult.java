/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cellset;

/** A result made of rows. */
public interface IIterableAggregatesRetrievalResult extends IAggregatesRetrievalResult {
	boolean isEmpty();

	int[] getMeasureIds(String[] measures);
}
