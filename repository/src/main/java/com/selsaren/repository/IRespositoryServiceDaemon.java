package com.selsaren.repository;

/**
 * API controlling the background refresh process of the cache in {@link IRepositoryService}
 *
 */
public interface IRespositoryServiceDaemon {

	/**
	 * Starts the publication of the service.
	 */
	void start();
	
	/**
	 * Stops the publication of the service.
	 */
	void stop();
	
	/**
	 * Changes the service polling period.
	 * 
	 * @param pollingPeriod The new polling period in <b>milliseconds</b> 
	 */
	void setPollingPeriod(final long pollingPeriod);
}
