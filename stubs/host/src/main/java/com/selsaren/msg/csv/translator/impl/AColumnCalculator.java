/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.msg.csv.translator.impl;

import com.selsaren.msg.IColumnCalculator;

/**
 * A column calculator computing the store field of the same name.
 */
public abstract class AColumnCalculator<T> implements IColumnCalculator<T> {
	protected final String column;

	public AColumnCalculator(String column) {
		this.column = column;
	}

	@Override
	public String getColumnName() {
		return column;
	}
}
