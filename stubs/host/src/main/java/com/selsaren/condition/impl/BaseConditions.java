/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.condition.impl;

import com.selsaren.condition.IConstantCondition;

import java.util.Objects;

/**
 * The conditions on store records.
 */
public class BaseConditions {
	/** Matches every record. */
	public static final IConstantCondition TRUE = record -> true;

	/** @return a condition matching the records whose field equals the value */
	public static IConstantCondition Equal(String field, Object value) {
		return record -> Objects.equals(record.read(field), value);
	}
}
