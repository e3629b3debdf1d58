package com.selsaren.repository;

/**
 * Interface for the actions a {@link RepositoryDaemon} performs.
 */
public interface IRepositoryDaemonActions {

	/**
	 * Check if the conditions are met to execute the actual daemon action.
	 *
	 * @return if the refresh is active.
	 */
	boolean canRun();

	/** Refresh the cache data with repository data. */
	void fillCache();
	
	/**
	 * Check if a parameter is still watched by the listeners.
	 *
	 * @param parameter the parameter to check.
	 * @return <code>true</code> if the parameter is still watched.
	 */
	boolean isViewed(String parameter);
	
	/**
	 * Add the specified parameter to the data to watch.
	 *
	 * @param parameter the name of the parameter to watch.
	 */
	void watch(String parameter);
}
