/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.services;

/** Requests to a REST service under one base URL. */
public interface IRestService {
	/**
	 * @param segments path segments under the base URL; none or "/" is the base URL itself
	 * @return a new request on that path
	 */
	IRestRequest path(String... segments);
}
