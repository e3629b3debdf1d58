/*
 * Supplies what a datastore-backed repository cache needs: the pivot manager, the datastore,
 * contribution and removal channels, the parameter store field names, and an isolated-transactions
 * flag.
 */
package com.selsaren.repository;

import com.selsaren.source.IStoreMessageChannel;
import com.selsaren.store.IDatastore;
import com.quartetfs.biz.pivot.IActivePivotManager;

/**
 * Holds the configuration for a {@link com.selsaren.repository.impl.DatastoreRepositoryCache}
 *
 * @see com.selsaren.repository.cfg.activepivot.impl.RepositoryAPExtensionServiceConfiguration
 */
public interface IDatastoreRepositoryCacheConfiguration {
    /**
     * Read as a boolean defaulting to false, so only true, ignoring case, enables it.
     */
    String ISOLATED_TRANSACTIONS_PROPERTY = "repository.cache.isolated_transactions";

    IActivePivotManager getActivePivotManager();

    IDatastore getDatastore();

    IStoreMessageChannel<String, Object> getContributionChannel();

    IStoreMessageChannel<String, Object> getRemovalChannel();

    IParameterStoreConfiguration getParameterStoreConfiguration();

    boolean useIsolatedTransactions();
}
