/*
 * Tests the LOOK_UP post-processor on a TestEngine whose cache holds two fx points for pivot P,
 * both with a Book wildcard: 1.1 at Currency EUR and 2.0 at the Currency wildcard. create builds
 * the post-processor through an AggregatesContinuousQueryEngine on P from key, value properties.
 * query runs it at a location with an AggregatesRetriever over hand-built underlying rows, and
 * collects the written values by Book and deepest Currency member. The tests cover the watched
 * parameter and handler keys, point-by-point and aggressive modes, partitioning levels, the
 * required parameterId, an interceptor overriding the properties, and the behaviour translator.
 */
package com.selsaren.repository.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.quartetfs.biz.pivot.IActivePivot;
import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.cellset.IIterableAggregatesRetrievalResult;
import com.quartetfs.biz.pivot.cellset.impl.PointListRetrievalResult;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.impl.Location;
import com.quartetfs.biz.pivot.postprocessing.IPartitionedPostProcessor;
import com.quartetfs.biz.pivot.postprocessing.IPostProcessor;
import com.quartetfs.biz.pivot.query.aggregates.impl.AggregatesContinuousQueryEngine;
import com.quartetfs.biz.pivot.query.aggregates.impl.AggregatesRetriever;
import com.quartetfs.fwk.QuartetException;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.selsaren.repository.ILookupPropertiesInterceptor;
import com.selsaren.repository.IRepositoryDaemonActions;
import com.selsaren.repository.TestEngine;
import com.selsaren.repository.cfg.activepivot.impl.RepositoryAPExtensionServiceConfiguration;
import com.selsaren.repository.context.impl.LookupBehavior;
import com.selsaren.repository.context.impl.LookupBehaviorTranslator;
import com.selsaren.repository.dto.CoordinatesDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.snl.dtos.AuditDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Timeout(30)
class LookUpPostProcessorTest {
	/**
	 * Selects point-by-point lookup. Queries run without it use aggressive mode, as the modes test
	 * shows.
	 */
	static final IContextValue POINT_BY_POINT = new LookupBehavior(false);

	static Properties props(String... kv) {
		Properties p = new Properties();
		// Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1]);
		}
		return p;
	}

	/** A location of P: Book, then Currency below its All member (null for a wildcard). */
	static Location at(Object book, Object... currency) {
		// The Currency path starts at AllMember, so at("B1") is B1 at the All level, and at("B1",
		// "EUR") adds EUR below it.
		Object[] c = new Object[currency.length + 1];
		c[0] = "AllMember";
		System.arraycopy(currency, 0, c, 1, currency.length);
		return new Location(new Object[] { book }, c);
	}

	static EnrichedPointValue pv(long id, String parameter, double value, String currency) {
		// Every point has Book *, so it applies to both books; only Currency and the parameter
		// vary.
		return new EnrichedPointValue("P", new PointValueDto(id, parameter, new CoordinatesDto(Map.of("Book", "*", "Currency", currency)),
				value, null, null, false, new AuditDto(10 * id, 0), null, null), null);
	}

	static void insert(TestEngine e, EnrichedPointValue... values) {
		// Inserts through the extension configuration's cache service, as additions only.
		e.bean(RepositoryAPExtensionServiceConfiguration.class).repositoryCacheService().insertData(List.of(values), null);
	}

	/** The engine with fx = 1.1 at {Currency=EUR} and 2.0 at {Currency=*} for P. */
	static TestEngine start(Class<?>... configs) {
		TestEngine e = TestEngine.start("http://127.0.0.1:1", configs);
		// Ids 1 and 2 give audits 10 and 20 through pv's 10 * id.
		insert(e, pv(1, "fx", 1.1, "EUR"), pv(2, "fx", 2.0, "*"));
		return e;
	}

	static AggregatesContinuousQueryEngine engine(TestEngine e) {
		return new AggregatesContinuousQueryEngine(e.manager().getActivePivots().get("P"));
	}

	/** Creates the post-processor as the engine does. */
	static IPostProcessor<?> create(TestEngine e, String... properties) throws QuartetException {
		// Built through a query engine on P's multi-version pivot, from the plug-in key LOOK_UP
		// and the given properties.
		return engine(e).createPostProcessor("LOOK_UP", "lookup", props(properties));
	}

	/** Underlying aggregates: one row per book. */
	static PointListRetrievalResult facts(Object... books) {
		// Each book gets one contributors.COUNT row of 1 at its location, with the Currency path
		// at AllMember.
		PointListRetrievalResult f = new PointListRetrievalResult("contributors.COUNT");
		for (Object book : books) {
			f.add(at(book), 1L);
		}
		return f;
	}

	/** @return the values the query writes, by Book/deepest Currency coordinate */
	static Map<String, Object> query(TestEngine e, IPostProcessor<?> pp, ILocation at, PointListRetrievalResult facts, IContextValue... context) throws QuartetException {
		// Runs the post-processor at the given location over the datastore head, with facts as the
		// underlying aggregates.
		PointListRetrievalResult r = new AggregatesRetriever(e.datastore().getHead(), facts, context).compute(pp, at);
		Map<String, Object> values = new TreeMap<>();
		for (int i = 0; i < r.rows.size(); i++) {
			ILocation l = r.points.get(i);
			// The key is the Book member, a slash and the deepest Currency coordinate, so a
			// location that stops at AllMember yields B1/AllMember.
			values.put(l.getCoordinate(0, 0) + "/" + l.getCoordinate(1, l.getLevelDepth(1) - 1), r.rows.get(i)[0]);
		}
		return values;
	}

	@Test
	void watchesItsParameterAndWritesCachedValues() throws Exception {
		try (TestEngine e = start()) {
			// The spaces around the parameter id are trimmed, as the handler key LOOK_UP[fx]
			// shows.
			LookUpPostProcessor pp = (LookUpPostProcessor) create(e, "parameterId", " fx ", "defaultValue", "0.5");
			// Creating the post-processor marks fx as viewed by the repository daemon.
			assertTrue(e.bean(IRepositoryDaemonActions.class).isViewed("fx"));
			assertEquals(Set.of("LOOK_UP[fx]"), pp.getContinuousQueryHandlerKeys());
			// The handler type keeps both names and trims them: " fx : rates " gives
			// LOOK_UP[fx:rates].
			assertEquals("LOOK_UP[fx:rates]", new LookupHandler(null, " fx : rates ").getType());
			// This runs in aggressive mode. The wildcard Currency location yields EUR at 1.1 and
			// GBP and USD at the wildcard's 2.0, only for the queried B1 even though the facts
			// also hold B2.
			assertEquals(Map.of("B1/EUR", 1.1, "B1/GBP", 2.0, "B1/USD", 2.0), query(e, pp, at("B1", (Object) null), facts("B1", "B2")));
		}
	}

	@Test
	void modes() throws Exception {
		try (TestEngine e = start()) {
			IPostProcessor<?> fx = create(e, "parameterId", "fx", "defaultValue", "0.5");
			// point by point: the point, each member of a wildcard, the default where nothing matches
			assertEquals(Map.of("B1/EUR", 1.1), query(e, fx, at("B1", "EUR"), facts(), POINT_BY_POINT));
			// Even without facts, point-by-point mode expands the Currency wildcard.
			assertEquals(Map.of("B2/EUR", 1.1, "B2/GBP", 2.0, "B2/USD", 2.0), query(e, fx, at("B2", (Object) null), facts(), POINT_BY_POINT));
			// No point matches at AllMember, so the default 0.5 is written.
			assertEquals(Map.of("B1/AllMember", 0.5), query(e, fx, at("B1"), facts(), POINT_BY_POINT));
			// Without defaultValue, an unmatched location writes nothing.
			assertEquals(Map.of(), query(e, create(e, "parameterId", "fx"), at("B1"), facts(), POINT_BY_POINT));
			// aggressive: one value per prefetched row, nothing (not even the default) without rows
			assertEquals(Map.of("B1/EUR", 1.1, "B2/EUR", 1.1), query(e, fx, at(null, "EUR"), facts("B1", "B2")));
			// A row for B2 does not feed a query at B1, so nothing is written.
			assertEquals(Map.of(), query(e, fx, at("B1", "EUR"), facts("B2")));
			// without underlyingMeasures the prefetch asks for contributors.COUNT
			List<String> asked = new ArrayList<>();
			// This retriever subclass records the measures the post-processor prefetches.
			new AggregatesRetriever(null, facts("B1")) {
				@Override
				public IIterableAggregatesRetrievalResult retrieveAggregates(Collection<ILocation> locations, String[] measures) {
					asked.addAll(List.of(measures));
					return super.retrieveAggregates(locations, measures);
				}
			}.compute(fx, at("B1", "EUR"));
			assertEquals(List.of("contributors.COUNT"), asked);
		}
	}

	@Test
	void partitioningAndMissingParameter() throws Exception {
		try (TestEngine e = start()) {
			IActivePivot p = e.manager().getActivePivots().get("P").getHead();
			Location anyCurrency = at("B1", (Object) null);
			// For a Currency wildcard location, the partitioning level is level 1 of P's hierarchy
			// 2.
			assertEquals(List.of(p.getHierarchies().get(2).getLevels().get(1).getLevelInfo()),
					((IPartitionedPostProcessor<?>) create(e, "parameterId", "fx")).getPartitioningLevels(anyCurrency));
			// partitioned set to false gives no partitioning levels.
			assertNull(((IPartitionedPostProcessor<?>) create(e, "parameterId", "fx", "partitioned", "false")).getPartitioningLevels(anyCurrency));
			// Creation fails without parameterId.
			assertThrows(QuartetRuntimeException.class, () -> create(e, "defaultValue", "0.5"));
		}
	}

	/** An application's interceptor bean. */
	@Configuration
	static class Interceptor {
		@Bean
		ILookupPropertiesInterceptor interceptor() {
			// Ignores the user and returns parameterId fx with default 9.
			return user -> props("parameterId", "fx", "defaultValue", "9");
		}
	}

	@Test
	void interceptorPropertiesAreUsed() throws Exception {
		try (TestEngine e = start(Interceptor.class)) {
			// The interceptor's parameterId replaces the given vol, so only fx is watched.
			IPostProcessor<?> pp = create(e, "parameterId", "vol");
			assertTrue(e.bean(IRepositoryDaemonActions.class).isViewed("fx"));
			assertFalse(e.bean(IRepositoryDaemonActions.class).isViewed("vol"));
			// The interceptor's default of 9 is written where nothing matches.
			assertEquals(Map.of("B1/AllMember", 9.0), query(e, pp, at("B1"), facts(), POINT_BY_POINT));
			// The EUR point of fx answers.
			assertEquals(Map.of("B1/EUR", 1.1), query(e, pp, at("B1", "EUR"), facts(), POINT_BY_POINT));
		}
	}

	@Test
	void translator() throws Exception {
		LookupBehaviorTranslator t = new LookupBehaviorTranslator();
		// aggressiveLookup false maps to point-by-point behaviour, and the behaviour maps back to
		// the same property.
		assertEquals(POINT_BY_POINT, t.toContextValue(props("aggressiveLookup", "false")));
		assertEquals("false", t.toProperties(new LookupBehavior(false)).getProperty("aggressiveLookup"));
	}
}
