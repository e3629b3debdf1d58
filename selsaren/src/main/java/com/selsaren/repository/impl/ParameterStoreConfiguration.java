package com.selsaren.repository.impl;

import com.selsaren.repository.IParameterStoreConfiguration;

/**
 * A fluent implementation of the interface {@link IParameterStoreConfiguration}.
 */
public class ParameterStoreConfiguration implements IParameterStoreConfiguration {

	/**
	 * Every field starts null, and each getter returns null until its with... method has been
	 * called.
	 */
	protected String storeName;
	protected String pivotField;
	protected String parameterField;
	protected String coordsField;
	protected String erasureField;
	protected String wildErasureField;
	protected String keyPointValueIdField;
	protected String keyAuditIdField;
	protected String valueField;
	protected String expirationField;
	
	// Read
	
	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getStoreName()
	 */
	@Override
	public String getStoreName() {
		return storeName;
	}

	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getPivotFieldName()
	 */
	@Override
	public String getPivotFieldName() {
		return pivotField;
	}

	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getParameterFieldName()
	 */
	@Override
	public String getParameterFieldName() {
		return parameterField;
	}

	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getCoordinatesFieldName()
	 */
	@Override
	public String getCoordinatesFieldName() {
		return coordsField;
	}

	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getErasureFieldName()
	 */
	@Override
	public String getErasureFieldName() {
		return erasureField;
	}

	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getWildcardsErasureFieldName()
	 */
	@Override
	public String getWildcardsErasureFieldName() {
		return wildErasureField;
	}


	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getKeyPointValueIdFieldName()
	 */
	@Override
	public String getKeyPointValueIdFieldName() {
		return keyPointValueIdField;
	}
	
	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getKeyAuditIdFieldName()
	 */
	@Override
	public String getKeyAuditIdFieldName() {
		return keyAuditIdField;
	}
	
	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getExpirationFieldName()
	 */
	@Override
	public String getExpirationFieldName() {
		return expirationField;
	}
	
	/**
	 * @see com.selsaren.repository.IParameterStoreConfiguration#getValueFieldName()
	 */
	@Override
	public String getValueFieldName() {
		return valueField;
	}
	
	// Write
	/**
	 * @param storeName
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withStoreName(String storeName) {
		// Each with... method overwrites the field, accepts null unchecked and returns this.
		// Example: new
		// ParameterStoreConfiguration().withStoreName("params").withValueFieldName("value"). The
		// object stays mutable, so later calls are seen by anyone already holding it.
		this.storeName = storeName;
		return this;
	}
	/**
	 * @param pivotField
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withPivotFieldName(String pivotField) {
		this.pivotField = pivotField;
		return this;
	}
	
	/**
	 * @param parameterField
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withParameterFieldName(String parameterField) {
		this.parameterField = parameterField;
		return this;
	}
	/**
	 * @param coordinatesField
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withCoordinatesFieldName(String coordinatesField) {
		this.coordsField = coordinatesField;
		return this;
	}
	/**
	 * @param erasureField
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withErasureFieldName(String erasureField) {
		this.erasureField = erasureField;
		return this;
	}
	/**
	 * @param wildErasureField
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withWildErasureFieldName(String wildErasureField) {
		this.wildErasureField = wildErasureField;
		return this;
	}
	/**
	 * @param expirationField
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withExpirationFieldName(String expirationField) {
		this.expirationField =expirationField;
		return this;
	}
	/**
	 * @param valueField
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withValueFieldName(String valueField) {
		this.valueField =valueField;
		return this;
	}
	/**
	 * @param fieldName
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withKeyPointValueIdFieldName(String fieldName) {
		this.keyPointValueIdField = fieldName;
		return this;
	}
	
		/**
	 * @param fieldName
	 * @return this configuration for chaining
	 */
	public ParameterStoreConfiguration withKeyAuditIdFieldName(String fieldName) {
		this.keyAuditIdField = fieldName;
		return this;
	}
	
}
