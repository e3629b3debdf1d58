/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot;

import com.quartetfs.fwk.IAgent;

import java.util.Map;

public interface IActivePivotManager extends IAgent {
	Map<String, ? extends IMultiVersionActivePivot> getActivePivots();

	Map<String, ? extends IActivePivotSchema> getSchemas();
}
