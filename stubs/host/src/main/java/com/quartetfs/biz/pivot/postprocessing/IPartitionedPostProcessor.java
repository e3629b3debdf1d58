/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.postprocessing;

import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.cellset.IAggregatesRetrievalResult;
import com.quartetfs.biz.pivot.cellset.IPostProcessedRetrievalResultWriter;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;

import java.util.List;

/** A post-processor computed by partitions, then reduced. */
public interface IPartitionedPostProcessor<T> extends IPostProcessor<T> {
	/** @return the levels to partition the location on, null for none */
	List<ILevelInfo> getPartitioningLevels(ILocation location);

	void reduce(ILocation location, List<IAggregatesRetrievalResult> partialResults, IPostProcessedRetrievalResultWriter writer);
}
