/*
 * Builds the default parameter store setup: a configuration of fixed field names, a store
 * description keyed on those names, and a channel factory that turns each IPivotPointValue message
 * into a row of that store. The description and the factory both read their field names from the
 * same configuration, so rows computed by the factory line up with the store's fields only when
 * both are built from one configuration object. The factory registers a single list of column
 * calculators for both the add topic and the remove topic.
 */
package com.selsaren.repository.impl;

import com.selsaren.desc.IStoreDescription;
import com.selsaren.desc.IStoreDescriptionBuilder;
import com.selsaren.desc.impl.StoreDescriptionBuilder;
import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.csv.translator.impl.AColumnCalculator;
import com.selsaren.repository.IParameterStoreConfiguration;
import com.selsaren.repository.IPivotPointValue;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.impl.Erasure;
import com.selsaren.source.impl.POJOMessageChannelFactory;
import com.selsaren.store.IDatastore;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for {@link IParameterStoreConfiguration}.
 *
 */
public class RepositoryCacheUtil {

	/**
	 * Return a new {@link IParameterStoreConfiguration} with default names and types
	 *
	 * @return a default configuration
	 */
	public static IParameterStoreConfiguration defaultParameterStoreConfiguration() {
		// Each name set here is later read back through the matching getter, so renaming a field
		// here renames it in both the store description and the calculated columns.
		return new ParameterStoreConfiguration()
				.withStoreName("Parameters")
				.withPivotFieldName("pivot")
				.withParameterFieldName("parameter")
				.withCoordinatesFieldName("coordinates")
				.withErasureFieldName("erasure")
				.withWildErasureFieldName("wildErasure")
				.withKeyPointValueIdFieldName("pointValueId")
				.withKeyAuditIdFieldName("auditId")
				.withExpirationFieldName("expiration")
				.withValueFieldName("value");
	}

	/**
	 * Create the parameter store description according to the given configuration
	 *
	 * @param config the parameter store configuration
	 * @return the corresponding parameter store description
	 */
	public static IStoreDescription defaultParameterStoreDescription(IParameterStoreConfiguration config) {
		// The pivot, parameter, coordinates, erasure and wildcard erasure fields form the key, so
		// two point values that differ only in value, ids or expiration map to the same key.
		// Expiration is the one nullable field. Rows are split by value on pivot and parameter,
		// and then by modulo 10 on the two erasure fields.
		return new StoreDescriptionBuilder()
				.withStoreName(config.getStoreName())
				.withField(config.getPivotFieldName()).asKeyField()
				.withField(config.getParameterFieldName()).asKeyField()
				.withField(config.getCoordinatesFieldName(), "Object").asKeyField()
				.withField(config.getErasureFieldName(), "Object").asKeyField()
				.withField(config.getWildcardsErasureFieldName(), "Object").asKeyField()
				.withField(config.getKeyPointValueIdFieldName(), "long")
				.withField(config.getKeyAuditIdFieldName(), "long")
				.withField(config.getValueFieldName(), "double")
				.withNullableField(config.getExpirationFieldName(), "long")
				.withValuePartitioning(config.getPivotFieldName())
				.withValuePartitioning(config.getParameterFieldName())
				.withModuloPartitioning(config.getErasureFieldName(), 10)
				.withModuloPartitioning(config.getWildcardsErasureFieldName(), 10)
				.withStorage(IStoreDescription.StorageType.LINE)
				.build();
	}


	/**
	 * Every calculator below casts the message context to IPivotPointValue, so any object
	 * published on these topics that is not an IPivotPointValue fails with a ClassCastException
	 * when its row is computed.
	 */
	public static POJOMessageChannelFactory defaultParameterStoreChannelFactory(IDatastore datastore, IParameterStoreConfiguration config) {
		POJOMessageChannelFactory factory = new POJOMessageChannelFactory(datastore);
		List<IColumnCalculator<Object>> columns = new ArrayList<>();
		IColumnCalculator<Object> pivotColumn = new AColumnCalculator<Object>(config.getPivotFieldName()) {
			@Override
			public Object compute(IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				return pointValue.getPivotId();
			}
		};
		IColumnCalculator<Object> parameterColumn = new AColumnCalculator<Object>(config.getParameterFieldName()) {
			@Override
			public Object compute(IColumnCalculator.IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				return pointValue.getName();
			}
		};
		IColumnCalculator<Object> coordinatesColumn = new AColumnCalculator<Object>(config.getCoordinatesFieldName()) {
			@Override
			public Object compute(IColumnCalculator.IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				return pointValue.getCoordinates();
			}
		};
		IColumnCalculator<Object> erasureColumn = new AColumnCalculator<Object>(config.getErasureFieldName()) {
			@Override
			public Object compute(IColumnCalculator.IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				ICoordinates coords = pointValue.getCoordinates();
				// The erasure is built from the coordinates' level names only, not their members.
				// For example, two points with the same levels but different members get equal
				// erasure inputs.
				return Erasure.create(coords.getLevels());
			}
		};
		IColumnCalculator<Object> wildcardsErasureColumn = new AColumnCalculator<Object>(config.getWildcardsErasureFieldName()) {
			@Override
			public Object compute(IColumnCalculator.IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				ICoordinates coords = pointValue.getCoordinates();
				// Only the levels that extractAndSortWildCardLevels returns for these coordinates
				// go into this erasure, so it differs from the plain erasure when some levels hold
				// the wildcard.
				List<String> wildLevels = DatastoreRepositoryCache.extractAndSortWildCardLevels(coords);
				return Erasure.create(wildLevels);
			}
		};
		IColumnCalculator<Object> valueColumn = new AColumnCalculator<Object>(config.getValueFieldName()) {
			@Override
			public Object compute(IColumnCalculator.IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				return pointValue.getValue();
			}
		};
		IColumnCalculator<Object> expirationColumn = new AColumnCalculator<Object>(config.getExpirationFieldName()) {
			@Override
			public Object compute(IColumnCalculator.IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				// This value may be null, which the store accepts because expiration is declared
				// as a nullable field.
				return pointValue.getExpiration();
			}
		};
		IColumnCalculator<Object> keyPointValueIdColumn = new AColumnCalculator<Object>(config.getKeyPointValueIdFieldName()) {
			@Override
			public Object compute(IColumnCalculator.IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				// Both id columns dereference getKey(), so a point value without a key fails here
				// rather than storing a null id.
				return pointValue.getKey().getPointValueId();
			}
		};
		IColumnCalculator<Object> keyAuditIdColumn = new AColumnCalculator<Object>(config.getKeyAuditIdFieldName()) {
			@Override
			public Object compute(IColumnCalculator.IColumnCalculationContext<Object> context) {
				IPivotPointValue pointValue = (IPivotPointValue) context.getContext();
				return pointValue.getKey().getAuditId();
			}
		};
		// The columns are added in the same order as the fields in the store description: keys
		// first, then the two ids, the value and the expiration.
		columns.add(pivotColumn);
		columns.add(parameterColumn);
		columns.add(coordinatesColumn);
		columns.add(erasureColumn);
		columns.add(wildcardsErasureColumn);
		columns.add(keyPointValueIdColumn);
		columns.add(keyAuditIdColumn);
		columns.add(valueColumn);
		columns.add(expirationColumn);
		// The remove topic reuses the exact calculators of the add topic, so a removed point value
		// yields the same key fields as when it was added.
		factory.setCalculatedColumns(DatastoreRepositoryCache.ADD_TOPIC_NAME, config.getStoreName(), columns);
		factory.setCalculatedColumns(DatastoreRepositoryCache.REMOVE_TOPIC_NAME, config.getStoreName(), columns);
		return factory;
	}
}
