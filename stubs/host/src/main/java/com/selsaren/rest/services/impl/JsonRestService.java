/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.services.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.quartetfs.fwk.serialization.SerializerException;
import com.selsaren.fwk.recycling.IResourcePool;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.rest.services.IRestRequest;
import com.selsaren.rest.services.IRestResponse;
import com.selsaren.rest.services.IRestService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

/**
 * JSON requests sent with the JAX-RS clients of a pool. An unreachable server fails with the
 * client's {@link javax.ws.rs.ProcessingException}.
 */
public class JsonRestService implements IRestService {
	protected final String baseUrl;
	protected final IResourcePool<Client> clients;

	public JsonRestService(String baseUrl, IResourcePool<Client> clients) {
		this.baseUrl = baseUrl;
		this.clients = clients;
	}

	@Override
	public IRestRequest path(String... segments) {
		final UriBuilder uri = UriBuilder.fromUri(baseUrl);
		for (String segment : segments) {
			if (!segment.equals("/")) {
				uri.segment(segment);
			}
		}
		return new Request(uri);
	}

	/** A request on one path, with its flags. */
	protected class Request implements IRestRequest {
		protected final UriBuilder uri;
		protected final List<String> flags = new ArrayList<>();

		protected Request(UriBuilder uri) {
			this.uri = uri;
		}

		@Override
		public IRestRequest queryParam(String name) {
			flags.add(name);
			return this;
		}

		@Override
		public IRestResponse get() {
			return send("GET", Invocation.Builder::get);
		}

		@Override
		public IRestResponse post(Entity<?> entity) {
			return send("POST", b -> b.post(entity));
		}

		@Override
		public IRestResponse put(Entity<?> entity) {
			return send("PUT", b -> b.put(entity));
		}

		protected IRestResponse send(String method, Function<Invocation.Builder, Response> call) {
			if (!flags.isEmpty()) {
				uri.replaceQuery(String.join("&", flags));
			}
			final URI target = uri.build();
			final Client client = clients.acquire();
			try (Response response = call.apply(client.target(target).request(MediaType.APPLICATION_JSON_TYPE))) {
				return new JsonResponse(method + " " + target, response.getStatus(), response.readEntity(String.class));
			} finally {
				clients.release(client);
			}
		}
	}

	/** A read answer: its status and JSON body. */
	protected static class JsonResponse implements IRestResponse {
		protected final String request;
		protected final int status;
		protected final String body;

		protected JsonResponse(String request, int status, String body) {
			this.request = request;
			this.status = status;
			this.body = body;
		}

		@Override
		public IRestResponse check() {
			if (status / 100 != 2) {
				throw new WebApplicationException(request + " answered HTTP " + status + (body == null ? "" : ": " + body), status);
			}
			return this;
		}

		@Override
		public <T> T as(JavaType type) throws SerializerException {
			check();
			return JacksonSerializer.deserialize(body, type);
		}

		@Override
		public <T> T as(Class<T> type) throws SerializerException {
			check();
			return JacksonSerializer.deserialize(body, type);
		}
	}
}
