/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.client.impl;

import java.util.stream.Collectors;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.core.HttpHeaders;

/** Keeps the cookies of each answer in its cache and sends them back with every request. */
public class CookiesManager implements ClientRequestFilter, ClientResponseFilter {
	protected final CookiesClientCache cache;

	public CookiesManager(CookiesClientCache cache) {
		this.cache = cache;
	}

	@Override
	public void filter(ClientRequestContext request) {
		final String cookies = cache.getCookies().stream().map(c -> c.getName() + "=" + c.getValue()).collect(Collectors.joining("; "));
		if (!cookies.isEmpty()) {
			request.getHeaders().add(HttpHeaders.COOKIE, cookies);
		}
	}

	@Override
	public void filter(ClientRequestContext request, ClientResponseContext response) {
		response.getCookies().values().forEach(cache::put);
	}
}
