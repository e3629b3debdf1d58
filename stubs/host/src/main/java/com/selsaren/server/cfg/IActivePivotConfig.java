/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.server.cfg;

import com.quartetfs.biz.pivot.IActivePivotManager;

public interface IActivePivotConfig {
	IActivePivotManager activePivotManager();
}
