/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.pool.impl;

import java.util.concurrent.ForkJoinPool;

public class QFSPools {
	public static ForkJoinPool commonPool() {
		return ForkJoinPool.commonPool();
	}
}
