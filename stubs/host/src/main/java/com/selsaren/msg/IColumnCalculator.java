/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.msg;

public interface IColumnCalculator<T> {
	/** The context of one calculation: the object that was appended to the message. */
	interface IColumnCalculationContext<T> {
		T getContext();
	}

	String getColumnName();

	Object compute(IColumnCalculationContext<T> context);
}
