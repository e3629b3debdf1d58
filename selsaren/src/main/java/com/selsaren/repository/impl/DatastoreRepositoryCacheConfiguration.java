package com.selsaren.repository.impl;

import com.selsaren.repository.IDatastoreRepositoryCacheConfiguration;
import com.selsaren.repository.IParameterStoreConfiguration;
import com.selsaren.source.IStoreMessageChannel;
import com.selsaren.store.IDatastore;
import com.quartetfs.biz.pivot.IActivePivotManager;

/**
 * An {@link IDatastoreRepositoryCacheConfiguration} implementation.
 *
 */
public class DatastoreRepositoryCacheConfiguration implements IDatastoreRepositoryCacheConfiguration {
	
	/**
	 * The underlying {@link IActivePivotManager}.
	 */
	protected final IActivePivotManager apManager;
	
	/**
	 * The underlying {@link IDatastore}.
	 */
	protected final IDatastore datastore;
	
	/**
	 * The contribution channel.
	 */
	protected final IStoreMessageChannel<String, Object> contributionChannel;
	
	/**
	 * The removal channel.
	 */
	protected final IStoreMessageChannel<String, Object> removalChannel;
	
	/**
	 * The store configuration.
	 */
	protected final IParameterStoreConfiguration storeConfig;

	/**
	 * A flag that indicates whether the cache transactions should be isolated
	 * (the other stores will not be used in a transaction)
	 */
	protected final boolean isolatedTransactions;

	/**
	 * Creates an {@link DatastoreRepositoryCacheConfiguration} instance.
	 * @param apManager the AP manager
	 * @param datastore the underlying datastore
	 * @param contributionChannel the contribution channel
	 * @param removalChannel the removal channel
	 * @param storeConfig the point value store configuration
	 */
	public DatastoreRepositoryCacheConfiguration(IActivePivotManager apManager, IDatastore datastore, IStoreMessageChannel<String, Object> contributionChannel,
	        IStoreMessageChannel<String, Object> removalChannel, IParameterStoreConfiguration storeConfig) {
		// This constructor defaults to non-isolated transactions, so the base stores of every
		// schema join each cache transaction.
		this(apManager, datastore, contributionChannel, removalChannel, storeConfig, false);
	}

	/**
	 * Creates an {@link DatastoreRepositoryCacheConfiguration} instance.
	 * @param apManager the AP manager
	 * @param datastore the underlying datastore
	 * @param contributionChannel the contribution channel
	 * @param removalChannel the removal channel
	 * @param storeConfig the point value store configuration
	 * @param isolatedTransactions true to isolate the transaction to the pv store, false otherwise
	 */
	public DatastoreRepositoryCacheConfiguration(IActivePivotManager apManager, IDatastore datastore, IStoreMessageChannel<String, Object> contributionChannel,
	        IStoreMessageChannel<String, Object> removalChannel, IParameterStoreConfiguration storeConfig, boolean isolatedTransactions) {
		super();
		this.apManager = apManager;
		this.datastore = datastore;
		this.contributionChannel = contributionChannel;
		this.removalChannel = removalChannel;
		this.storeConfig = storeConfig;
		// DatastoreRepositoryCache reads this flag once, during its initialization. Changing the
		// transaction scope afterwards has no effect on an initialized cache.
		this.isolatedTransactions = isolatedTransactions;
	}
	
	/**
	 * All getters return the constructor arguments unchanged. No argument is checked for null
	 * here, so a null shows up only when the cache first initializes or uses it.
	 */
	@Override
	public IActivePivotManager getActivePivotManager() {
		return this.apManager;
	}

	@Override
	public IDatastore getDatastore() {
		return this.datastore;
	}

	@Override
	public IStoreMessageChannel<String, Object> getContributionChannel() {
		return this.contributionChannel;
	}

	@Override
	public IStoreMessageChannel<String, Object> getRemovalChannel() {
		return this.removalChannel;
	}

	@Override
	public IParameterStoreConfiguration getParameterStoreConfiguration() {
		return this.storeConfig;
	}

	@Override
	public boolean useIsolatedTransactions() {
		return isolatedTransactions;
	}
}
