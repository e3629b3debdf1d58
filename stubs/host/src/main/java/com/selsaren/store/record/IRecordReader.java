/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.record;

public interface IRecordReader {
	Object read(String field);
}
