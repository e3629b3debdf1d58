/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.definitions;

public interface IActivePivotSchemaDescription {
	/** @return the selection feeding the schema, or null */
	ISelectionDescription getDatastoreSelection();
}
