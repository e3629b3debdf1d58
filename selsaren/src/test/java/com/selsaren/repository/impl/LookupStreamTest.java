/*
 * Checks that a LOOK_UP stream, registered for the LOOK_UP[fx:rates] handler on book B1 and
 * currency EUR, reports that location as impacted when an fx point value is inserted. When a point
 * value of another parameter is inserted, it reports no impacted locations. Each test starts its
 * own engine, builds the continuous query engine through LookUpPostProcessorTest, inserts one
 * value and then waits up to ten seconds on the impacts queue.
 */
package com.selsaren.repository.impl;

import static com.selsaren.repository.impl.LookUpPostProcessorTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quartetfs.biz.pivot.impl.Location;
import com.quartetfs.biz.pivot.query.aggregates.impl.AggregatesContinuousQueryEngine;
import com.selsaren.repository.TestEngine;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
class LookupStreamTest {
	final Location eur = at("B1", "EUR");

	/** P's engine with its LOOK_UP stream and a LOOK_UP[fx:rates] handler on {@link #eur}. */
	AggregatesContinuousQueryEngine engine(TestEngine e) {
		AggregatesContinuousQueryEngine cq = LookUpPostProcessorTest.engine(e);
		// The stream must come back as a LookupStream before the handler is registered, so the
		// impacts polled later come from that stream type.
		assertInstanceOf(LookupStream.class, cq.createStream("LOOK_UP"));
		cq.register("LOOK_UP[fx:rates]", eur, null);
		return cq;
	}

	@Test
	void watchedParameterUpdateImpactsTheLocation() throws Exception {
		try (TestEngine e = TestEngine.start("http://127.0.0.1:1")) {
			AggregatesContinuousQueryEngine cq = engine(e);
			insert(e, pv(1, "fx", 1.1, "EUR"));
			assertEquals(Set.of(eur), cq.impacts.poll(10, TimeUnit.SECONDS).getImpactedLocations());
		}
	}

	@Test
	void unwatchedParameterImpactsNothing() throws Exception {
		try (TestEngine e = TestEngine.start("http://127.0.0.1:1")) {
			AggregatesContinuousQueryEngine cq = engine(e);
			insert(e, pv(1, "vol", 0.2, "EUR"));
			// An event still arrives for an unwatched parameter, but it carries null impacted
			// locations rather than an empty set, so the assertion is on null.
			assertNull(cq.impacts.poll(10, TimeUnit.SECONDS).getImpactedLocations());
		}
	}
}
