/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot;

import com.quartetfs.biz.pivot.definitions.IActivePivotSchemaDescription;

public interface IActivePivotSchema {
	IActivePivotSchemaDescription getDescription();
}
