/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.condition;

import com.selsaren.store.record.IRecordReader;

public interface ICondition {
	boolean evaluate(IRecordReader record);
}
