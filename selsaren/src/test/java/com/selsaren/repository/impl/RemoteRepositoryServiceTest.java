/*
 * Builds the remote repository service from its Spring configuration and drives it over HTTP
 * against a RepositoryServer started on a free loopback port. Each test gets a fresh server and
 * context from the setup method, so no data is shared between tests. The tests cover execute,
 * prepare with commit or cancel, amend, history, and raw versus effective change feeds since a
 * timestamp. They also cover pending values, refusal of unauthenticated requests, and error paths,
 * including a missing settings file. The small static helpers build fx point values keyed by a
 * Currency coordinate and turn results into currency-to-value maps for comparison.
 */
package com.selsaren.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.jwt.service.IJwtService;
import com.selsaren.jwt.service.impl.JwtService;
import com.selsaren.repository.IPointValueUpdates;
import com.selsaren.repository.IRepositoryService;
import com.selsaren.repository.cfg.activepivot.impl.RemoteRepositoryServiceConfiguration;
import com.selsaren.repository.dto.CoordinatesDto;
import com.selsaren.repository.dto.ParameterUpdateDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.dto.PointValueQueryDto;
import com.selsaren.repository.dto.UpdateRequestDto;
import com.selsaren.repository.params.IParameterUpdate;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.repository.persistence.model.IPointValue.IKey;
import com.selsaren.repository.server.RepositoryServer;
import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.client.impl.CookiesClientCache;
import com.selsaren.rest.client.impl.CookiesManager;
import com.selsaren.snl.dtos.TimePeriodDto;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;

import org.apache.cxf.bus.spring.SpringBus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

/** The remote repository service built by its Spring configuration, against the stand-in server. */
class RemoteRepositoryServiceTest {
	/**
	 * Set by start before each test; context(ClassLoader) reads it into the property source, so it
	 * must be assigned before the context is built.
	 */
	String url;
	RepositoryServer server;
	AnnotationConfigApplicationContext context;
	IRepositoryService service;

	/** The engine's part: the cxf bus, a JWT service and the user of the settings file. */
	@Configuration
	static class Engine {
		@Bean(name = "cxf")
		SpringBus cxf() {
			return new SpringBus();
		}

		@Bean
		IJwtService jwtService() {
			return new JwtService();
		}

		@Bean
		UserDetailsService users() {
			return new InMemoryUserDetailsManager(new User("repository", "", List.of()));
		}
	}

	@BeforeEach
	void start() throws Exception {
		final int port;
		// Port 0 makes the system pick a free port; the socket is closed again so that
		// RepositoryServer can bind that same port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		server = RepositoryServer.start(port);
		url = "http://127.0.0.1:" + port;
		// The context must be built after url is set, because context(ClassLoader) puts url into
		// the environment as repository.remote.url.
		context = context(getClass().getClassLoader());
		service = context.getBean("remoteRepositoryService", IRepositoryService.class);
	}

	@AfterEach
	void stop() {
		// The Spring context is closed before the server it talks to.
		context.close();
		server.close();
	}

	AnnotationConfigApplicationContext context(ClassLoader loader) {
		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.setClassLoader(loader);
		// addFirst gives this property source the highest precedence, so the test URL wins over
		// any repository.remote.url coming from other sources.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of("repository.remote.url", url)));
		context.register(Engine.class, RemoteRepositoryServiceConfiguration.class);
		context.refresh();
		return context;
	}

	static PointValueDto value(String currency, double value) {
		return new PointValueDto("fx", new CoordinatesDto(Map.of("Currency", currency)), value);
	}

	static <K, V> ParameterUpdateDto<K, V> update(List<V> additions, List<UpdateRequestDto<K, V>> updates, List<K> deletions) {
		return new ParameterUpdateDto<>("fx", additions, updates, deletions);
	}

	/**
	 * Collectors.toMap throws IllegalStateException if two values share a Currency member, so each
	 * list passed here must hold at most one value per currency.
	 */
	static Map<String, Double> values(List<? extends IPointValue> values) {
		return values.stream().collect(Collectors.toMap(v -> v.getCoordinates().getMember("Currency"), IPointValue::getValue));
	}

	/**
	 * One query for the fx parameter; the lower time bound is passed to TimePeriodDto as given,
	 * including null.
	 */
	static List<PointValueQueryDto> since(Long from) {
		return List.of(new PointValueQueryDto("fx", new TimePeriodDto().from(from)));
	}

	@Test
	void everyServiceCallGoesThroughTheRemoteRepository() {
		final IParameterUpdate<IKey, IPointValue> executed = service.execute(update(List.of(value("EUR", 1.1), value("*", 1.0)), null, null));
		assertEquals(Map.of("EUR", 1.1, "*", 1.0), values(executed.getAdditions()));
		assertEquals(List.of("fx"), service.getParameters());
		assertEquals(Map.of("EUR", 1.1, "*", 1.0), values(service.getParameter("fx", false).getPointValues()));

		// Prepare leaves the committed view (false) at the two executed values, while the view
		// with pending values (true) already counts USD as a third value.
		final IParameterUpdate<IKey, IKey> prepared = service.prepare(update(List.of(value("USD", 0.9)), null, null));
		assertEquals(2, service.getParameter("fx", false).getPointValues().size());
		assertEquals(3, service.getParameter("fx", true).getPointValues().size());
		assertEquals(Map.of("USD", 0.9), values(service.commit(prepared).getAdditions()));
		assertEquals(3, service.getParameter("fx", false).getPointValues().size());
		// The cancelled GBP addition never appears, so the pending view below still holds exactly
		// EUR, * and USD.
		service.cancel(service.prepare(update(List.of(value("GBP", 0.8)), null, null)));
		assertEquals(Map.of("EUR", 1.1, "*", 1.0, "USD", 0.9), values(service.getParameter("fx", true).getPointValues()));

		final IPointValue eur = executed.getAdditions().get(0);
		// Amend moves EUR to 1.2 in the plain parameter view, but getEffectiveParameter still
		// reports 1.1, so amendments show in one view and not the other.
		assertEquals(Map.of("EUR", 1.2), values(service.amend(List.of(new UpdateRequestDto<>(eur.getKey(), value("EUR", 1.2))))));
		assertEquals(1.2, values(service.getParameter("fx", false).getPointValues()).get("EUR"));
		assertEquals(Map.of("EUR", 1.1, "*", 1.0, "USD", 0.9), values(service.getEffectiveParameter("fx").getPointValues()));
		assertEquals(5, service.getHistory("fx").size());

		final IPointValueUpdates all = service.getEffectiveChanges(since(0L)).get(0);
		assertEquals(Map.of("EUR", 1.1, "*", 1.0, "USD", 0.9), values(all.getAddedOrUpdatedPointValues()));
		// Deletes the "*" value, which is at index 1 of the first execute's additions.
		service.execute(update(null, null, List.of(executed.getAdditions().get(1).getKey())));
		// Querying from the earlier snapshot's timestamp returns only the deletion of "*", with no
		// added or updated values.
		final IPointValueUpdates later = service.getEffectiveChanges(since(all.getUpdatesTimestamp())).get(0);
		assertEquals(Map.of(), values(later.getAddedOrUpdatedPointValues()));
		assertEquals(Map.of("*", 1.0), values(later.getDeletedPointValues()));
	}

	@Test
	void changesSinceATimestampAreExactlyTheLaterOnes() {
		final List<IPointValue> added = service.execute(update(List.of(value("EUR", 1.1), value("USD", 0.9)), null, null)).getAdditions();
		// The timestamp of a full, unbounded change query serves as the cut-off for everything
		// that follows.
		final long t = service.getChanges(since(null), false).get(0).getUpdatesTimestamp();
		// EUR is changed through the update list of execute, while USD is changed through amend,
		// so the two kinds of change can be told apart below.
		service.execute(update(null, List.of(new UpdateRequestDto<>(added.get(0).getKey(), value("EUR", 1.2))), null));
		service.amend(List.of(new UpdateRequestDto<>(added.get(1).getKey(), value("USD", 0.8))));

		final IPointValueUpdates changes = service.getChanges(since(t), false).get(0);
		assertEquals(Map.of("EUR", 1.2, "USD", 0.8), values(changes.getAddedOrUpdatedPointValues()));
		assertEquals(Map.of(), values(changes.getDeletedPointValues()));
		// The effective feed keeps the executed EUR update but leaves out the amended USD value,
		// while the raw feed above lists both.
		final IPointValueUpdates effective = service.getEffectiveChanges(since(t)).get(0);
		assertEquals(Map.of("EUR", 1.2), values(effective.getAddedOrUpdatedPointValues()));
		assertEquals(Map.of(), values(effective.getDeletedPointValues()));
		assertTrue(changes.getUpdatesTimestamp() > t);

		// Two queries in one call come back in query order. The first starts at the latest
		// timestamp, so it is empty and echoes that timestamp. The second repeats the query since
		// t.
		final List<PointValueQueryDto> queries = List.of(since(changes.getUpdatesTimestamp()).get(0), since(t).get(0));
		final List<IPointValueUpdates> twice = service.getChanges(queries, false);
		assertTrue(twice.get(0).getAddedOrUpdatedPointValues().isEmpty() && twice.get(0).getDeletedPointValues().isEmpty());
		assertEquals(changes.getUpdatesTimestamp(), twice.get(0).getUpdatesTimestamp());
		assertEquals(values(changes.getAddedOrUpdatedPointValues()), values(twice.get(1).getAddedOrUpdatedPointValues()));
	}

	@Test
	void pendingValuesReplaceCommittedOnesOnlyOnCommit() {
		final IPointValue eur = service.execute(update(List.of(value("EUR", 1.1)), null, null)).getAdditions().get(0);
		final long t = service.getChanges(since(null), true).get(0).getUpdatesTimestamp();
		// Preparing an update of EUR to 1.2 leaves the committed view at 1.1. The pending view
		// holds two values for EUR: the committed one and the pending one.
		final IParameterUpdate<IKey, IKey> prepared = service.prepare(update(null, List.of(new UpdateRequestDto<>(eur.getKey(), value("EUR", 1.2))), null));
		assertEquals(Map.of("EUR", 1.1), values(service.getParameter("fx", false).getPointValues()));
		assertEquals(2, service.getParameter("fx", true).getPointValues().size());
		// With pending included, the change feed since t returns the prepared 1.2 value marked as
		// pending. Without pending, the same feed is empty.
		final IPointValue pending = service.getChanges(since(t), true).get(0).getAddedOrUpdatedPointValues().get(0);
		assertTrue(pending.isPending() && pending.getValue() == 1.2);
		assertTrue(service.getChanges(since(t), false).get(0).getAddedOrUpdatedPointValues().isEmpty());

		service.commit(prepared);
		// After commit, even the pending view holds a single EUR value of 1.2, and the feed shows
		// it as no longer pending, with no deletions.
		assertEquals(Map.of("EUR", 1.2), values(service.getParameter("fx", true).getPointValues()));
		final IPointValueUpdates committed = service.getChanges(since(t), true).get(0);
		assertFalse(committed.getAddedOrUpdatedPointValues().get(0).isPending());
		assertEquals(Map.of(), values(committed.getDeletedPointValues()));
	}

	@Test
	void requestsWithoutAuthorizationAreRefused() {
		// A client pool built with no extra headers and a request hook that does nothing, so its
		// requests carry no authorization and the server answers 401.
		final ClientPool anonymous = new ClientPool(1, Map.of(), request -> { }, new CookiesManager(new CookiesClientCache()));
		final ActivePivotRemoteRepositoryService client = new ActivePivotRemoteRepositoryService(url, anonymous);
		assertTrue(assertThrows(WebApplicationException.class, client::getParameters).getMessage().contains("401"));
		// The configured service still works after the refusal, and the fresh server has no
		// parameters.
		assertEquals(List.of(), service.getParameters());
	}

	@Test
	void errorPaths() {
		// A key that the server never issued makes the commit fail with HTTP 400.
		final IParameterUpdate<IKey, IKey> unknown = update(List.of(new PointValueDto.KeyDto(7, 7)), null, null);
		assertTrue(assertThrows(WebApplicationException.class, () -> service.commit(unknown)).getMessage().contains("400"));
		server.close();
		// With the server already closed, an empty query list still fails with
		// IllegalArgumentException rather than ProcessingException, so it is rejected before any
		// request is sent. The same holds for the null parameter name on the next line.
		assertThrows(IllegalArgumentException.class, () -> service.getChanges(List.of(), false));
		assertEquals("No parameter provided", assertThrows(NullPointerException.class, () -> service.getParameter(null, true)).getMessage());
		assertThrows(ProcessingException.class, service::getParameters);

		// Hides activepivot.remote.properties from resource lookup, so the configuration lacks
		// repository.remote.username and bean creation fails with an error that names that
		// property.
		final ClassLoader noSettings = new ClassLoader(getClass().getClassLoader()) {
			@Override
			public URL getResource(String name) {
				return name.equals("activepivot.remote.properties") ? null : super.getResource(name);
			}
		};
		assertTrue(assertThrows(BeanCreationException.class, () -> context(noSettings)).getMessage().contains("repository.remote.username"));
	}
}
