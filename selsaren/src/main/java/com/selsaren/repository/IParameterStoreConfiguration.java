package com.selsaren.repository;

/**
 * The store and field names used in the context of {@link SnapshotParameterStream}.
 *
 * <p/>The field names are named from the point of view of a {@link IPivotPointValue}.
 */
public interface IParameterStoreConfiguration {

	/** @return The name of the store that is catching point values. */
	String getStoreName();
	
	/** @return The name of the field containing the pivot id. */
	String getPivotFieldName();
	
	/** @return The name of the parameter id field. */
	String getParameterFieldName();
	
	/** @return The name of the coordinates field. */
	String getCoordinatesFieldName();
	
	/** @return The name of the erasure flag field. */
	String getErasureFieldName();
	
	/** @return The name of the erasure flag field for wildcard. */
	String getWildcardsErasureFieldName();
	
	/** @return The name of the point value id field. */
	String getKeyPointValueIdFieldName();

	/** @return The name of the audit id field. */
	String getKeyAuditIdFieldName();
	
	/** @return The name of the field containing the parameter value for a given coordinate. */
	String getValueFieldName();
	
	/** @return The name of the field materializing the expiration data of an entry. */
	String getExpirationFieldName();
}
