package com.selsaren.repository.persistence;

/**
 * Pairs an identifier of an existing point value with its replacement.
 */
public interface IUpdateRequest<Existing, New> {

	/** @return the key of the existing point value to update */
	Existing getFrom();

	/** @return the new point value */
	New getTo();

}
