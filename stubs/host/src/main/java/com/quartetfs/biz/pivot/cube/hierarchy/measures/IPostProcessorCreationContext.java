/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cube.hierarchy.measures;

import com.quartetfs.biz.pivot.IActivePivot;

/** What a post-processor is created with. */
public interface IPostProcessorCreationContext {
	IActivePivot getActivePivot();

	IMeasuresProvider getMeasuresProvider();
}
