/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.services;

import com.fasterxml.jackson.databind.JavaType;
import com.quartetfs.fwk.serialization.SerializerException;

/** The answer to a request. Reading it fails unless its status is 2xx. */
public interface IRestResponse {
	/** Fails with an exception naming the status unless it is 2xx. */
	IRestResponse check();

	/** @return the JSON body read as the given type */
	<T> T as(JavaType type) throws SerializerException;

	/** @return the JSON body read as the given class */
	<T> T as(Class<T> type) throws SerializerException;
}
