package com.selsaren.repository.params;

import com.selsaren.repository.persistence.IUpdateRequest;

import java.util.List;

/**
 * Existing is the type that identifies current values, and New is the type of the replacement
 * values.
 */
public interface IParameterUpdate<Existing, New> {

	/** @return the name of the parameter */
	String getParameterName();

	/** @return the new Point Values */
	List<New> getAdditions();

	/** @return the updates */
	List<? extends IUpdateRequest<Existing, New>> getUpdates();

	/** @return the keys to delete */
	List<Existing> getDeletions();
}
