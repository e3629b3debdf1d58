/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.selection;

public interface IContinuousSelection {
	void addListener(ISelectionListener listener);
}
