/*
 * Tests the repository polling daemon against one RepositoryServer and one TestEngine, both shared
 * by every test and started once for the class. RepositoryDaemonActions is exercised directly:
 * filling the cache from watched parameters, timestamp bookkeeping, resets after failures or
 * topology changes, and adapting coordinates to a pivot's slicing levels. RepositoryDaemon itself
 * is checked for its licence refusal and its preload retries, and
 * RepositoryDaemonDistributionAwareStarter for waiting on distributed discoveries. Daemon log
 * records are captured through a handler, so tests can assert on warnings and retry delays. Tests
 * that close the server restart it on the same port, so the next test still reaches it.
 */
package com.selsaren.repository.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.Hierarchy;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.selsaren.distribution.impl.MultiVersionDistributedActivePivot;
import com.selsaren.repository.IRepositoryCacheService;
import com.selsaren.repository.IRepositoryDaemonActions;
import com.selsaren.repository.IRepositoryResult;
import com.selsaren.repository.IRepositoryService;
import com.selsaren.repository.TestEngine;
import com.selsaren.repository.coordinates.impl.IndexableCoordinates;
import com.selsaren.repository.dto.CoordinatesDto;
import com.selsaren.repository.dto.ParameterUpdateDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.dto.UpdateRequestDto;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.repository.server.RepositoryServer;
import com.selsaren.repository.util.RepositoryDaemonDistributionAwareStarter;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The polling daemon: the fill as configured, its rules, the licence, the preload and the starter. */
class RepositoryDaemonTest {
	/**
	 * The handler is attached to the logger named after RepositoryDaemon. LOGS is a copy-on-write
	 * list because the preload test reads it while another thread is logging.
	 */
	static final Logger LOGGER = Logger.getLogger(RepositoryDaemon.class.getName());
	static final List<LogRecord> LOGS = new CopyOnWriteArrayList<>();
	static final Handler HANDLER = new Handler() {
		@Override
		public void publish(LogRecord record) {
			LOGS.add(record);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	static int port;
	static AutoCloseable server;
	static TestEngine engine;
	static RepositoryDaemonActions configured;
	static IRepositoryService client;
	static IRepositoryCacheService cache;

	@BeforeAll
	static void start() throws Exception {
		LOGGER.addHandler(HANDLER);
		// Port 0 probe: the free port is remembered and the socket closed, so the server and any
		// later restart can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = RepositoryServer.start(port);
		engine = TestEngine.start("http://127.0.0.1:" + port);
		// Cast to the concrete class to reach its repository and cache service fields, which every
		// test reuses.
		configured = (RepositoryDaemonActions) engine.bean(IRepositoryDaemonActions.class);
		client = configured.repositoryService;
		cache = configured.repositoryCacheService;
	}

	@AfterAll
	static void stop() throws Exception {
		engine.close();
		server.close();
		LOGGER.removeHandler(HANDLER);
	}

	/**
	 * Executes a single addition at Currency EUR for the given parameter and returns the key that
	 * the server gave it.
	 */
	static IPointValue.IKey put(String parameter, double value) {
		PointValueDto pv = new PointValueDto(parameter, new CoordinatesDto(Map.of("Currency", "EUR")), value);
		return client.execute(new ParameterUpdateDto<>(parameter, List.of(pv), List.of(), List.of())).getAdditions().get(0).getKey();
	}

	/**
	 * True once any WARNING record mentions "license". The starter tests read this as a sign that
	 * a daemon start was attempted.
	 */
	static boolean warned() {
		return LOGS.stream().anyMatch(r -> r.getLevel() == Level.WARNING && r.getMessage().contains("license"));
	}

	@Test
	void fillsTheCacheAsConfigured() {
		IPointValue.IKey key = put("fx", 1.1);
		RepositoryDaemonActions actions = configured;
		// Only watched parameters are fetched, so watch must come before the first fill.
		actions.watch("fx");
		actions.fillCache();
		IndexableCoordinates at = new IndexableCoordinates("Book", "B1", "Currency", "EUR");
		assertEquals(1.1, cache.get("P", "fx", at).getValue());

		// An update in place reaches every book
		PointValueDto updated = new PointValueDto("fx", new CoordinatesDto(Map.of("Currency", "EUR")), 1.15);
		// The key is taken from the update's target value, because the deletion further down must
		// name the current key and not the original one.
		key = client.execute(new ParameterUpdateDto<>("fx", List.of(), List.of(new UpdateRequestDto<>(key, updated)), List.of()))
				.getUpdates().get(0).getTo().getKey();
		actions.fillCache();
		assertEquals(1.15, cache.get("P", "fx", at).getValue());
		// The value has only a Currency coordinate, so after the fill it is found under book B2 as
		// well as B1.
		assertEquals(1.15, cache.get("P", "fx", new IndexableCoordinates("Book", "B2", "Currency", "EUR")).getValue());

		long last = actions.viewedParameters.get("fx");
		client.execute(new ParameterUpdateDto<IPointValue.IKey, PointValueDto>("fx", List.of(), List.of(), List.of(key)));
		// After the delete and before the next fill, the fetching query for fx starts at the last
		// viewed timestamp rather than from the beginning.
		assertEquals(last, actions.buildFetchingQueries(List.of("fx")).get(0).getPeriod().getFromTime());
		actions.fillCache();
		assertNull(cache.get("P", "fx", at));
		// The fill removes the deleted value from the cache and moves the parameter's timestamp
		// forward.
		assertTrue(actions.viewedParameters.get("fx") > last);
	}

	@Test
	void timestampAndResetRules() throws Exception {
		// Before the manager starts, a fill fails before the cache is touched
		ActivePivotManager idle = new ActivePivotManager(engine.datastore());
		idle.addPivot("Q", null, Hierarchy.slicing("Book", "B1"));
		// Any call on this proxy fails the test with the method's name, which shows that a failing
		// fill never reaches the cache.
		IRepositoryCacheService untouchable = (IRepositoryCacheService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IRepositoryCacheService.class}, (p, m, a) -> fail(m.getName()));
		RepositoryDaemonActions early = new RepositoryDaemonActions(client, untouchable, idle);
		early.watch("rate");
		// The manager was never started, so canRun is false and fillCache fails with a
		// QuartetRuntimeException caused by an IllegalStateException.
		assertFalse(early.canRun());
		assertInstanceOf(IllegalStateException.class, assertThrows(QuartetRuntimeException.class, early::fillCache).getCause());

		// A failing fetch resets the parameter to its whole history and reaches the caller
		put("rate", 2.0);
		RepositoryDaemonActions actions = new RepositoryDaemonActions(client, cache, engine.manager());
		actions.watch("rate");
		actions.fillCache();
		long last = actions.viewedParameters.get("rate");
		// Watching an already watched parameter again keeps its timestamp.
		actions.watch("rate");
		assertEquals(last, actions.viewedParameters.get("rate"));
		// The server is restarted in the finally block, so later tests still find it on the same
		// port even if the assertion fails.
		server.close();
		try {
			assertThrows(QuartetRuntimeException.class, actions::fillCache);
		} finally {
			server = RepositoryServer.start(port);
		}
		// After the failed fetch the query has no lower bound, so the next fill asks for the
		// parameter's whole history.
		assertFalse(actions.buildFetchingQueries(List.of("rate")).get(0).getPeriod().hasFromTime());
	}

	@Test
	void adaptsToSlicingLevels() {
		ActivePivotManager manager = new ActivePivotManager(engine.datastore());
		MultiVersionActivePivot pivot = manager.addPivot("S", null, Hierarchy.slicing("Book", "B1"), Hierarchy.withAll("Desk", "D1"),
				Hierarchy.analysis("Currency", "EUR"), Hierarchy.slicing("Region", "R1"));
		manager.start();
		RepositoryDaemonActions actions = new RepositoryDaemonActions(client, cache, manager);
		// The pivot structures must be built before adapt can map values onto this pivot's levels.
		actions.buildPivotStructures();
		List<PointValueDto> values = List.of(new PointValueDto("fx", new CoordinatesDto(Map.of("Currency", "EUR")), 1),
				new PointValueDto("fx", new CoordinatesDto(Map.of("Book", "B1", "Desk", "D1")), 1));
		// Slicing levels missing from a value are filled with "*", while the with-all Desk level
		// and the analysis Currency level appear only where the value gives them. Currency EUR
		// becomes Book *, Region *, Currency EUR. Book B1 with Desk D1 becomes Book B1, Region *,
		// Desk D1.
		assertEquals(List.of(new IndexableCoordinates("Book", "*", "Region", "*", "Currency", "EUR"),
				new IndexableCoordinates("Book", "B1", "Region", "*", "Desk", "D1")),
				actions.adapt(values, pivot).stream().map(IPointValue::getCoordinates).toList());
	}

	@Test
	void topologyChangeClearsAndRefetches() {
		put("vol", 2.0);
		ActivePivotManager manager = new ActivePivotManager(engine.datastore());
		MultiVersionDistributedActivePivot pivot = manager.addDistributedPivot("D", null, Hierarchy.slicing("Book", "B1"),
				Hierarchy.analysis("Currency", "EUR"));
		manager.start();
		RepositoryDaemonActions actions = new RepositoryDaemonActions(client, cache, manager);
		actions.watch("vol");
		actions.fillCache();
		IndexableCoordinates byBook = new IndexableCoordinates("Book", "B1", "Currency", "EUR");
		assertEquals(2.0, cache.get("D", "vol", byBook, engine.datastore().getHead()).getValue());
		long last = actions.viewedParameters.get("vol");

		// A new slicing member on the same Book level keeps the timestamp. Switching the slicing
		// level to Desk resets the query to no lower bound.
		pivot.changeTopology(Hierarchy.slicing("Book", "B2"), Hierarchy.analysis("Currency", "EUR"));
		assertEquals(last, actions.viewedParameters.get("vol"));
		pivot.changeTopology(Hierarchy.slicing("Desk", "K1"), Hierarchy.analysis("Currency", "EUR"));
		assertFalse(actions.buildFetchingQueries(List.of("vol")).get(0).getPeriod().hasFromTime());
		actions.fillCache();
		// The refetch after the reset drops the Book-keyed entry and stores the value under the
		// new Desk slicing instead.
		assertNull(cache.get("D", "vol", byBook, engine.datastore().getHead()));
		IRepositoryResult byDesk = cache.get("D", "vol", new IndexableCoordinates("Desk", "K1", "Currency", "EUR"), engine.datastore().getHead());
		assertEquals(2.0, byDesk.getValue());
	}

	@Test
	void licenceRefusesTheDaemon() {
		RepositoryDaemon daemon = engine.bean(RepositoryDaemon.class);
		LOGS.clear();
		// The licence check refuses the start: a warning is logged, the daemon stays stopped and
		// no execution is scheduled.
		daemon.start();
		assertTrue(warned());
		assertFalse(daemon.isStarted());
		assertNull(daemon.execution);
	}

	@Test
	void preloadRetriesUntilTheServerAnswers() throws Exception {
		put("spot", 3.0);
		RepositoryDaemon daemon = new RepositoryDaemon(new RepositoryDaemonActions(client, cache, engine.manager()), 50, 200, 1);
		// An empty parameter set is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> daemon.preloadCache(Set.of()));
		daemon.preloadCache(Set.of("spot"));
		assertEquals(3.0, cache.get("P", "spot", new IndexableCoordinates("Book", "B2", "Currency", "EUR")).getValue());

		server.close();
		LOGS.clear();
		CompletableFuture<Void> preload = CompletableFuture.runAsync(() -> daemon.preloadCache(Set.of("spot")));
		// Waits up to 500 × 10 ms for three log records from the retrying preload before the
		// server is restarted, so the captured delays are 100, 200 and 200 ms.
		for (int i = 0; LOGS.size() < 3 && i < 500; i++) {
			Thread.sleep(10);
		}
		server = RepositoryServer.start(port);
		preload.get(5, TimeUnit.SECONDS);
		Pattern retry = Pattern.compile("Retrying in (\\d+) ms");
		assertEquals(List.of("100", "200", "200"), LOGS.subList(0, 3).stream().map(r -> retry.matcher(r.getMessage()))
				.filter(Matcher::find).map(m -> m.group(1)).toList());
		// After the preload, actualPeriod equals the first constructor argument, 50, and the
		// daemon is still not started.
		assertEquals(50, daemon.actualPeriod);
		assertFalse(daemon.isStarted());
	}

	@Test
	void starterWaitsForDiscoveries() {
		ActivePivotManager manager = new ActivePivotManager(engine.datastore());
		MultiVersionDistributedActivePivot late = manager.addDistributedPivot("L", null, Hierarchy.slicing("Book"));
		MultiVersionDistributedActivePivot ready = manager.addDistributedPivot("R", null, Hierarchy.slicing("Book"));
		manager.addPivot("Local", null);
		// Only R has its discovery applied before the starter runs. L is still pending and Local
		// is not distributed.
		ready.applyDiscovery();
		RepositoryDaemon daemon = new RepositoryDaemon(null, 1000, 1000, 1);
		LOGS.clear();
		// With false the starter does not wait, so the start is attempted at once and the licence
		// warning appears.
		new RepositoryDaemonDistributionAwareStarter(manager, daemon, false).startDaemon();
		assertTrue(warned());

		LOGS.clear();
		RepositoryDaemonDistributionAwareStarter starter = new RepositoryDaemonDistributionAwareStarter(manager, daemon, true);
		starter.startDaemon();
		assertFalse(warned());
		// With true the starter puts a listener only on L, the one distributed pivot still
		// waiting. The start runs once L's discovery is applied, and afterwards neither pivot
		// keeps a listener.
		assertEquals(1, late.getListeners().size());
		late.applyDiscovery();
		assertTrue(warned());
		assertTrue(late.getListeners().isEmpty() && ready.getListeners().isEmpty());
	}
}
