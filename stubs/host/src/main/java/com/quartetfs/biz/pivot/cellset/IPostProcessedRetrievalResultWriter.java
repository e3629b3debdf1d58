/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cellset;

import java.util.List;

/** Writes reduced partial results. */
public interface IPostProcessedRetrievalResultWriter {
	void contribute(IIterableAggregatesRetrievalResult result);

	void contributeAll(List<IAggregatesRetrievalResult> results);
}
