/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.services;

import javax.ws.rs.client.Entity;

/** A request being built, sent by get, post or put. */
public interface IRestRequest {
	/**
	 * Adds the flag {@code ?name} to this request.
	 * @return this request
	 */
	IRestRequest queryParam(String name);

	IRestResponse get();

	IRestResponse post(Entity<?> entity);

	IRestResponse put(Entity<?> entity);
}
