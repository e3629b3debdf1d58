/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.server.impl;

import java.io.IOException;

import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

/** Writes {@link #EMPTY_RESPONSE} as an empty JSON body; other entities are written as usual. */
public class JsonWriterInterceptor implements WriterInterceptor {
	/** Entity meaning an empty body. */
	public static final Object EMPTY_RESPONSE = new Object();

	@Override
	public void aroundWriteTo(WriterInterceptorContext context) throws IOException {
		if (context.getEntity() != EMPTY_RESPONSE) {
			context.proceed();
		}
	}
}
