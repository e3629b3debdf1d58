/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.client.impl;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.core.NewCookie;

/** The cookies servers have set, by name. */
public class CookiesClientCache {
	protected final Map<String, NewCookie> cookies = new ConcurrentHashMap<>();

	/** Keeps the cookie, or forgets it when the server expires it (max age 0). */
	public void put(NewCookie cookie) {
		if (cookie.getMaxAge() == 0) {
			cookies.remove(cookie.getName());
		} else {
			cookies.put(cookie.getName(), cookie);
		}
	}

	public Collection<NewCookie> getCookies() {
		return cookies.values();
	}
}
