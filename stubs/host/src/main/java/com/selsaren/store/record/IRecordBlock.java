/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.record;

import java.util.Iterator;

public interface IRecordBlock<T> extends Iterable<T> {
	@Override
	Iterator<T> iterator();
}
