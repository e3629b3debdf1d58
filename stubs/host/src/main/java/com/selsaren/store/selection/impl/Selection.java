/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.selection.impl;

/** The fields of one store that a continuous selection reports. */
public class Selection {
	protected final String store;
	protected final String[] fields;

	public Selection(String store, String[] fields) {
		this.store = store;
		this.fields = fields;
	}

	public String getStore() {
		return store;
	}

	public String[] getFields() {
		return fields;
	}
}
