package com.selsaren.repository;

/**
 * Specialisation of {@link IRepositoryCacheService} for implementation that uses a {@link com.selsaren.store.IDatastore} to store data.
 *
 * @see com.selsaren.repository.impl.DatastoreRepositoryCache
 */
public interface IDatastoreRepositoryCache extends IRepositoryCacheService {}
