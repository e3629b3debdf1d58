/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.concurrent.cancellable.impl;

import java.util.concurrent.RecursiveAction;

public abstract class CancellableRecursiveAction extends RecursiveAction {
	private static final long serialVersionUID = 1L;

	@Override
	protected abstract void compute();
}
