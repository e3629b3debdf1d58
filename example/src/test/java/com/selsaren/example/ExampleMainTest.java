/*
 * End-to-end test that starts a repository server and the example's Spring context, then queries
 * the cache's REST endpoint for fx on pivot P over HTTP. Before any test runs, start adds one fx
 * value at Currency EUR through the remoteRepositoryService bean. It then builds the expected
 * result from the key the repository assigned, and preloads fx through ExampleMain.preload. stop
 * closes the context before it stops the repository server.
 */
package com.selsaren.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.repository.IRepositoryService;
import com.selsaren.repository.dto.CoordinatesDto;
import com.selsaren.repository.dto.ParameterUpdateDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.dto.RepositoryResultDto;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.repository.server.RepositoryServer;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class ExampleMainTest {
	static final ObjectMapper MAPPER = JacksonSerializer.getObjectMapper();
	static RepositoryServer repository;
	static AnnotationConfigApplicationContext context;
	static String url;
	static RepositoryResultDto fx;

	@BeforeAll
	static void start() throws Exception {
		// freePort returns a port that was free when it was checked, and the server binds that
		// port afterwards.
		repository = RepositoryServer.start(freePort());
		final int port = freePort();
		// Queries append coordinates as query parameters to this endpoint.
		url = "http://127.0.0.1:" + port + "/repository/rest/v3/parameterValues/P/fx";
		context = new AnnotationConfigApplicationContext();
		// addFirst gives these values precedence over the other property sources. This has to
		// happen before refresh, which reads them.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
				"repository.remote.url", "http://127.0.0.1:" + repository.getPort(), "rest.server.port", "" + port)));
		context.register(ExampleConfig.class);
		context.refresh();
		// Sends one addition with empty update and delete lists. The reply holds the stored value
		// together with the key the repository assigned to it.
		final IPointValue added = context.getBean("remoteRepositoryService", IRepositoryService.class).execute(
				new ParameterUpdateDto<PointValueDto.KeyDto, PointValueDto>("fx", List.of(new PointValueDto("fx",
						new CoordinatesDto(Map.of("Currency", "EUR")), 1.1, null, 4102444800000L)), List.of(), List.of()))
				.getAdditions().get(0);
		// The expected REST answer carries the assigned key, the value 1.1 and the same long that
		// the addition carried.
		fx = new RepositoryResultDto(new PointValueDto.KeyDto(added.getKey()), 1.1, 4102444800000L);
		// Preloading runs after the value exists, so the cache already holds it when the tests
		// query.
		ExampleMain.preload(context);
	}

	@AfterAll
	static void stop() {
		context.close();
		repository.stop();
	}

	static int freePort() throws Exception {
		// Binding port 0 lets the operating system pick a free port. The socket closes on return,
		// which releases the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static HttpResponse<String> send(String query, String post) throws Exception {
		final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + query));
		// A non-null body turns the request into a JSON POST; otherwise it stays a GET.
		if (post != null) {
			request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(post));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void answersFromTheCache() throws Exception {
		// Currency EUR matches the stored value. Book B1 is also accepted, although the value has
		// no Book coordinate.
		HttpResponse<String> response = send("?Currency=EUR&Book=B1", null);
		assertEquals(fx, MAPPER.readValue(response.body(), RepositoryResultDto.class));

		// There is no GBP value, so the endpoint answers 200 with an empty body that is still
		// typed application/json.
		response = send("?Currency=GBP&Book=B1", null);
		assertEquals(200, response.statusCode());
		assertEquals("", response.body());
		assertEquals("application/json", response.headers().firstValue("Content-Type").orElse(null));

		// A POST of a coordinates list returns one result per entry, in the same order, with null
		// where nothing matches.
		response = send("", MAPPER.writeValueAsString(List.of(new CoordinatesDto(Map.of("Currency", "EUR", "Book", "B1")),
				new CoordinatesDto(Map.of("Currency", "GBP", "Book", "B1")))));
		assertEquals(Arrays.asList(fx, null), Arrays.asList(MAPPER.readValue(response.body(), RepositoryResultDto[].class)));
	}

	@Test
	void rejectsAKeyGivenTwice() throws Exception {
		// A level given twice in the query is refused with status 400.
		assertEquals(400, send("?Currency=EUR&Currency=GBP&Book=B1", null).statusCode());
	}
}
