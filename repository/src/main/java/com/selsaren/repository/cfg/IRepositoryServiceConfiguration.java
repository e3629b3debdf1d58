package com.selsaren.repository.cfg;

import com.selsaren.repository.IRepositoryService;

/**
 * WebMVC spring configuration for a {@link IRepositoryService} integrated in the
 * other Applications.
 * 
 *
 */
public interface IRepositoryServiceConfiguration {
	/**
	 * Supplies the IRepositoryService instance that this configuration exposes.
	 */
	IRepositoryService defaultRepositoryService();
}
