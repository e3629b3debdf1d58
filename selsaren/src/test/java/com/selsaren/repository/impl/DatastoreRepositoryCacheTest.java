/*
 * Tests DatastoreRepositoryCache, which writes point values through add and remove channels into a
 * datastore holding Trades and the parameter store, and reads them back by pivot, parameter and
 * coordinates. Most tests build the cache directly with cache(isolated), over the datastore and
 * manager of the test instance. The first test uses the cache bean that TestEngine's context
 * configures instead. The tests cover exact and wildcard lookup with its priority, per-version
 * visibility, clearing, and listener events carrying the transaction's epoch. They also cover
 * rollback of a failed insert and the isolated mode.
 */
package com.selsaren.repository.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.quartetfs.biz.pivot.IActivePivotVersion;
import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.ActivePivotVersion;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.selsaren.desc.impl.StoreDescriptionBuilder;
import com.selsaren.repository.IDatastoreRepositoryCache;
import com.selsaren.repository.IParameterEvent;
import com.selsaren.repository.IParameterListener;
import com.selsaren.repository.IParameterStoreConfiguration;
import com.selsaren.repository.IRepositoryResult;
import com.selsaren.repository.TestEngine;
import com.selsaren.repository.coordinates.util.CoordinatesUtil;
import com.selsaren.repository.dto.CoordinatesDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.snl.dtos.AuditDto;
import com.selsaren.source.impl.POJOMessageChannelFactory;
import com.selsaren.source.impl.TuplePublisher;
import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.impl.Datastore;
import com.selsaren.store.transaction.IDatastoreSchemaTransactionInformation;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(20)
class DatastoreRepositoryCacheTest {
	/**
	 * Store the channels publish into.
	 */
	static final String S = "Parameters";
	static final CoordinatesDto EUR = c("Currency", "EUR");
	final Datastore ds = new Datastore(new StoreDescriptionBuilder().withStoreName("Trades").withField("id").asKeyField().build(),
			RepositoryCacheUtil.defaultParameterStoreDescription(RepositoryCacheUtil.defaultParameterStoreConfiguration()));
	/**
	 * No pivot is added here; tests that read through pivot versions add their own.
	 */
	final ActivePivotManager m = new ActivePivotManager(ds);

	/** The cache as RepositoryAPExtensionServiceConfiguration builds it. */
	DatastoreRepositoryCache cache(boolean isolated) {
		IParameterStoreConfiguration c = RepositoryCacheUtil.defaultParameterStoreConfiguration();
		POJOMessageChannelFactory f = RepositoryCacheUtil.defaultParameterStoreChannelFactory(ds, c);
		// Add_parameters and Remove_parameters both publish into S, and their TuplePublishers
		// differ only in the boolean flag. isolated is passed through to the cache configuration.
		return new DatastoreRepositoryCache(new DatastoreRepositoryCacheConfiguration(m, ds,
				f.createChannel("Add_parameters", S, new TuplePublisher(ds, S, false)),
				f.createChannel("Remove_parameters", S, new TuplePublisher(ds, S, true)), c, isolated));
	}

	static CoordinatesDto c(String... kv) {
		return new CoordinatesDto(CoordinatesUtil.asMap(kv));
	}

	/**
	 * The key is (id, 10 * id) and the field after value is 100 + id, so id 1 comes back as
	 * KeyDto(1, 10) with 101.
	 */
	static EnrichedPointValue pv(String pivot, long id, double value, CoordinatesDto c) {
		return new EnrichedPointValue(pivot, new PointValueDto(id, "fx", c, value, null, 100 + id, false, new AuditDto(10 * id, 0), null, null), null);
	}

	/**
	 * Null-safe, so a missing result compares as null.
	 */
	static Double v(IRepositoryResult r) {
		return r == null ? null : r.getValue();
	}

	/**
	 * Reads at the datastore's head version, which sees every committed insert.
	 */
	Double head(DatastoreRepositoryCache cache, String pivot, CoordinatesDto c) {
		return v(cache.get(pivot, "fx", c, ds.getHead()));
	}

	@Test
	void insertedValuesAreFoundByCoordinatesOrWildcard() {
		// Uses the cache bean the extension's configuration builds, and closes the engine through
		// try-with-resources.
		try (TestEngine e = TestEngine.start("http://127.0.0.1:1")) {
			IDatastoreRepositoryCache cache = e.bean(IDatastoreRepositoryCache.class);
			cache.insertData(List.of(pv("P", 1, 1.1, EUR), pv("P", 2, 2.0, c("Currency", "*"))), null);
			// Exact match for EUR: pv gives key (1, 10) and 101 for id 1.
			assertEquals(new RepositoryResult(new PointValueDto.KeyDto(1, 10), 1.1, 101L), cache.get("P", "fx", EUR));
			// There is no USD point, so the Currency wildcard point answers.
			assertEquals(2.0, v(cache.get("P", "fx", c("Currency", "USD"))));
			// Another parameter name finds nothing, even at matching coordinates.
			assertNull(cache.get("P", "rate", EUR));
			// Values are kept per pivot, and Q has none.
			assertNull(cache.get("Q", "fx", EUR, e.datastore().getHead()));
		}
	}

	@Test
	void lookupRulesAndRemoval() {
		DatastoreRepositoryCache cache = cache(false);
		// exact and book are kept in variables so they can be removed later.
		EnrichedPointValue exact = pv("P", 1, 1, c("Book", "B1", "Currency", "EUR")), book = pv("P", 3, 3, c("Book", "*", "Currency", "EUR"));
		// more points than a chunk holds; the Currency wildcard before the Book one
		cache.insertData(List.of(exact, pv("P", 2, 2, c("Book", "B1", "Currency", "*")), book,
				pv("P", 4, 4, c("Book", "*", "Currency", "*")), pv("P", 5, 5, EUR)), null);
		assertEquals(1.0, head(cache, "P", c("Book", "B1", "Currency", "EUR")));
		// There is no B1/USD point, so point 2 with the Currency wildcard answers.
		assertEquals(2.0, head(cache, "P", c("Book", "B1", "Currency", "USD")));
		// B2/EUR falls to point 3, which has the Book wildcard.
		assertEquals(3.0, head(cache, "P", c("Book", "B2", "Currency", "EUR")));
		// Only point 4, with both wildcards, matches B2/USD.
		assertEquals(4.0, head(cache, "P", c("Book", "B2", "Currency", "USD")));
		// A lookup on Currency alone gets the one-level point 5.
		assertEquals(5.0, head(cache, "P", EUR));
		// Removals go in the second argument, and the first may be null.
		cache.insertData(null, List.of(exact));
		// one wildcard each: [Book] comes before [Currency]
		assertEquals(3.0, head(cache, "P", c("Book", "B1", "Currency", "EUR")));
		// With book removed as well, point 2 with the Currency wildcard answers for B1/EUR.
		cache.insertData(null, List.of(book));
		assertEquals(2.0, head(cache, "P", c("Book", "B1", "Currency", "EUR")));
	}

	@Test
	void versions() {
		// P has no store. Its head is kept from before the insert.
		MultiVersionActivePivot p = m.addPivot("P", null);
		// This head is taken before the insert, yet it still sees D's value below, unlike P's
		// earlier version.
		IActivePivotVersion distributed = m.addDistributedPivot("D", null).getHead();
		ActivePivotVersion before = p.getHead();
		DatastoreRepositoryCache cache = cache(false);
		cache.insertData(List.of(pv("P", 1, 1.1, EUR), pv("D", 2, 2.2, EUR)), null);
		// P's version from before the insert sees nothing.
		assertNull(cache.get(before, "fx", EUR));
		assertEquals(1.1, v(cache.get(p.getHead(), "fx", EUR)));
		assertEquals(2.2, v(cache.get(distributed, "fx", EUR)));
	}

	@Test
	void clear() {
		DatastoreRepositoryCache cache = cache(false);
		cache.insertData(List.of(pv("P", 1, 1, EUR), pv("Q", 2, 2, EUR)), null);
		// clear(pivot) drops only that pivot's values, and clear() drops everything.
		cache.clear("P");
		assertNull(head(cache, "P", EUR));
		assertEquals(2.0, head(cache, "Q", EUR));
		cache.clear();
		assertNull(head(cache, "Q", EUR));
	}

	@Test
	void listenerEvents() throws InterruptedException {
		DatastoreRepositoryCache cache = cache(false);
		BlockingQueue<IParameterEvent> events = new LinkedBlockingQueue<>();
		IParameterListener listener = events::add;
		cache.addListener(listener);
		EnrichedPointValue pv = pv("P", 1, 1, EUR);
		for (boolean add : new boolean[] {true, false}) {
			// The same point is inserted, then removed. Each transaction must yield one event that
			// names P and fx and carries the transaction's epoch.
			IDatastoreSchemaTransactionInformation info = add ? cache.insertData(List.of(pv), null) : cache.insertData(null, List.of(pv));
			IParameterEvent event = events.poll(5, TimeUnit.SECONDS);
			assertEquals(Set.of("P"), event.getActivePivotIds());
			assertEquals(Set.of("fx"), event.getParameters("P"));
			assertEquals(info.getVersion().getEpoch().getId(), event.getEpoch().getId());
		}
		// Clearing a pivot that holds no values raises no event.
		cache.clear("Q");
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		cache.removeListener(listener);
		// Once the listener is removed, it gets nothing more.
		cache.insertData(List.of(pv), null);
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void rollback() {
		DatastoreRepositoryCache cache = cache(false);
		IDatastoreVersion head = ds.getHead();
		// no creation audit: its key column fails in the channel
		EnrichedPointValue bad = new EnrichedPointValue("P", new PointValueDto(2, "fx", c("Currency", "USD"), 2, null, null, false, null, null, null), null);
		// The whole batch fails, including the valid EUR point.
		assertThrows(QuartetRuntimeException.class, () -> cache.insertData(List.of(pv("P", 1, 1, EUR), bad), null));
		// The head is unchanged, so no version was committed.
		assertSame(head, ds.getHead());
		assertNull(head(cache, "P", EUR));
		// The cache still accepts inserts after a failed one.
		cache.insertData(List.of(pv("P", 1, 1, EUR)), null);
		assertEquals(1.0, head(cache, "P", EUR));
	}

	@Test
	void isolatedTransactions() {
		// the datastore refuses a transaction on a store it does not hold
		m.addPivot("P", "Missing");
		// Without isolation, the insert for P fails with the datastore's refusal.
		assertThrows(QuartetRuntimeException.class, () -> cache(false).insertData(List.of(pv("P", 1, 1, EUR)), null));
		// In isolated mode the same insert commits and can be read back at the head.
		DatastoreRepositoryCache cache = cache(true);
		cache.insertData(List.of(pv("P", 1, 1, EUR)), null);
		assertEquals(1.0, head(cache, "P", EUR));
	}
}
