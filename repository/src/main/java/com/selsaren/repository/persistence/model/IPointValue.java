package com.selsaren.repository.persistence.model;

import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.snl.persistence.IAudit;

/**
 * A persisted Point Value with
 * - Id, internal id
 * - Key, business id (can have multiple versions with {@link IAudit} component)
 * - Coordinates, depict an intersection in a multi-dimensional space
 * - Value, of the Double type
 * - Temporal validity bounds (activation & expiration)
 * - Audits (created, deleted)
 */
public interface IPointValue {

	/**
	 * Id reserved to mean that no id has been set.
	 */
	public static final long NO_ID = 0L;

	/**
	 * Gets the Id of this PointValue
	 *
	 * @return The PointValue Id
	 */
	long getId();

	/**
	 * Gets the PointValue Key
	 *
	 * @return the PointValue Key
	 */
	IPointValue.IKey getKey();

	/**
	 * @return Point Name (or Parameter)
	 */
	String getName();

	/**
	 * @return Coordinates of this point
	 */
	ICoordinates getCoordinates();

	/**
	 * @return Value of this point
	 */
	double getValue();

	/**
	 * Gets Audit associated with creation of this PointValue
	 *
	 * @return the creation Audit
	 */
	IAudit getCreatedAt();

	/**
	 * Gets Audit associated with deletion of this PointValue (if any)
	 *
	 * @return the deletion Audit
	 */
	IAudit getDeletedAt();

	/**
	 * @return {@code true} iff this value is pending (not yet committed)
	 */
	boolean isPending();

	/**
	 * @return the lower bound in epoch millis of the validity period of this point value
	 */
	Long getActivation();

	/**
	 * @return the upper bound in epoch millis of the validity period of this point value
	 */
	Long getExpiration();

	/** @return this point value properties, aka arbitrary metadata */
	String getProperties();


	/**
	 * One version of a point value is identified by the pair (point value id, audit id). Several
	 * keys can share a point value id.
	 */
	interface IKey {
		/** @return the PointValue id */
		long getPointValueId();

		/** @return the audit Id (or version) */
		long getAuditId();
	}
}
