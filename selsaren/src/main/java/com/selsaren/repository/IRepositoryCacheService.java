package com.selsaren.repository;

import com.selsaren.fwk.services.ServiceException;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.transaction.IDatastoreSchemaTransactionInformation;
import com.quartetfs.biz.pivot.IActivePivotVersion;

import java.util.Collection;

/**
 * Caching service for repository parameter values.
 *
 * <p>
 *     Besides lookups, this interface defines:
 *     <ul>
 *         <li>{@link #insertData(Collection, Collection)} enriches the current cache content.</li>
 *         <li>{@link #clear(String)} that removes from the cache, all entries that are dedicated to a {@link IActivePivot}.</li>
 *     </ul>
 * </p>
 * @see com.selsaren.repository.impl.DatastoreRepositoryCache
 */
public interface IRepositoryCacheService {
	/* ==========================================================================
	 * Cache Interface
	 * ========================================================================== */
	void clear() throws ServiceException;

	/**
	 * Removes from the cache all entries corresponding to a pivot.
	 * 
	 * @param pivotId the name of the cache to clear.
	 * @throws ServiceException if an error occurs.
	 */
	void clear(String pivotId) throws ServiceException;
	
	/**
	 * Loads the entry for the given coordinates.
	 *
	 * @param activePivotId the id of the {@link IActivePivot}.
	 * @param parameterId the name of the parameter.
	 * @param key coordinates.
	 * @return the {@link IRepositoryResult}.
	 */
	IRepositoryResult get(String activePivotId, String parameterId, ICoordinates key);

	/**
	 * Lookup keyed by an IActivePivotVersion instead of a pivot id string. The parameter and
	 * coordinates mean the same as in the other get overloads, and every overload returns an
	 * IRepositoryResult.
	 */
	IRepositoryResult get(IActivePivotVersion version, String parameter, ICoordinates coordinates);

	/**
	 * Loads the entry for the given coordinates in the given datastore version.
	 *
	 * @param activePivotId the id of the {@link IActivePivot}.
	 * @param parameterId the name of the parameter.
	 * @param key coordinates.
	 * @param version the datastore version to read.
	 * @return the {@link IRepositoryResult}.
	 */
	IRepositoryResult get(String activePivotId, String parameterId, ICoordinates key, IDatastoreVersion version);

	/* ==========================================================================
	 * Data provider Interface
	 * ========================================================================== */
	/**
	 * Add and/or remove data from the repository.
	 * <p>
	 *   The result is a {@link IDatastoreSchemaTransactionInformation} instance that contains the information
	 *   related to the transaction that has just been committed
	 * </p>
	 * <p>
	 *     <b>WARNING:</b> The returned {@link IDatastoreSchemaTransactionInformation}
	 *     may exclude certain transactions. In particular, all transactions that don't contain any addition or
	 *     removal are excluded from the {@link IDatastoreVersion} contained in the
	 *     {@link IDatastoreSchemaTransactionInformation}.
	 * </p>
	 *
	 * @param additions entries to add ; may be null
	 * @param removals entries to remove ; may be null
	 * @return the {@link IDatastoreSchemaTransactionInformation} corresponding to the datastore transaction resulting from the insertion
	 * @throws NullPointerException if both additions and removal are null
	 */
	IDatastoreSchemaTransactionInformation insertData(
			Collection<? extends IPivotPointValue> additions,
			Collection<? extends IPivotPointValue> removals);
	
	/* ==========================================================================
	 * IParameterStream
	 * ========================================================================== */
	/**
	 * Register a {@link IParameterListener listener} to compute and send events based on received subscriptions.
	 *
	 * @param listener the listener.
	 */
	void addListener(IParameterListener listener);

	/**
	 * De-register a previously registered {@link IParameterListener}.
	 *
	 * @param listener the listener.
	 */
	void removeListener(IParameterListener listener);
}
