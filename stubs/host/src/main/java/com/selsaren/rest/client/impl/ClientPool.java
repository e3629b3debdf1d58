/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.client.impl;

import com.selsaren.fwk.recycling.IResourcePool;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestFilter;

/**
 * A fixed number of JAX-RS clients, each with the request filter and the cookie manager. The
 * properties (such as {@code http.receive.timeout}, in ms) are set on every client.
 */
public class ClientPool implements IResourcePool<Client> {
	protected final BlockingQueue<Client> clients;

	public ClientPool(int size, Map<String, String> properties, ClientRequestFilter filter, CookiesManager cookiesManager) {
		this.clients = new ArrayBlockingQueue<>(size);
		for (int i = 0; i < size; i++) {
			final Client client = ClientBuilder.newClient().register(filter).register(cookiesManager);
			properties.forEach(client::property);
			clients.add(client);
		}
	}

	@Override
	public Client acquire() {
		try {
			return clients.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while waiting for a client", e);
		}
	}

	@Override
	public void release(Client client) {
		clients.add(client);
	}
}
