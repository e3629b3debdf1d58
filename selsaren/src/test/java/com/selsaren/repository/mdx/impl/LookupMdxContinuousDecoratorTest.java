/*
 * Checks that continuous MDX queries whose tuples call LookUp are told of a parameter change only
 * for the tuples whose call names that parameter. Each test starts a TestEngine on pivot "P" and
 * registers two tuples with an MdxContinuousQueryListener, each mapped to a different call. The
 * second test also feeds the ParameterStoreStream that registration adds to the context directly,
 * and uses reflection to check it joins and leaves the cache's listeners.
 */
package com.selsaren.repository.mdx.impl;

import static com.selsaren.repository.mdx.impl.LookUpFunctionTest.cache;
import static com.selsaren.repository.mdx.impl.LookUpFunctionTest.call;
import static com.selsaren.repository.mdx.impl.LookUpFunctionTest.put;
import static org.junit.jupiter.api.Assertions.*;

import com.quartetfs.pivot.mdx.IRTExpressionDependency;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.impl.QueryContext;
import com.quartetfs.pivot.mdx.meta.impl.MdxCube;
import com.quartetfs.pivot.mdx.realtime.impl.MdxContinuousQueryListener;
import com.quartetfs.pivot.mdx.realtime.impl.MdxRegistration;
import com.selsaren.repository.TestEngine;
import com.selsaren.repository.impl.ContinuousSelectionManager;
import com.selsaren.repository.impl.DatastoreRepositoryCache;
import com.selsaren.repository.impl.ParameterEvent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(20)
class LookupMdxContinuousDecoratorTest {
	/**
	 * Member B1 of Book with the currency under the All member of Currency, so the two tuples
	 * differ only by currency.
	 */
	static ITuple at(MdxCube cube, String currency) {
		return cube.tuple(cube.member("Book", "B1"), cube.member("Currency", "AllMember", currency));
	}

	/**
	 * Reads the private csManager and listeners fields by reflection, so renaming either field
	 * breaks these tests.
	 */
	static List<?> cacheListeners(TestEngine e) throws Exception {
		Field cs = DatastoreRepositoryCache.class.getDeclaredField("csManager");
		Field listeners = ContinuousSelectionManager.class.getDeclaredField("listeners");
		cs.setAccessible(true);
		listeners.setAccessible(true);
		return (List<?>) listeners.get(cs.get(cache(e)));
	}

	@Test
	void parameterUpdateImpactsOnlyTheTuplesLookingItUp() throws Exception {
		try (TestEngine e = TestEngine.start("http://127.0.0.1:1")) {
			MdxCube cube = new MdxCube(e.manager().getActivePivots().get("P"));
			ITuple eur = at(cube, "EUR"), usd = at(cube, "USD");
			MdxContinuousQueryListener listener = new MdxContinuousQueryListener();
			// eur calls fx and usd calls rate, so changing one parameter should impact one tuple.
			listener.register("SELECT", new QueryContext(cube), Map.of(eur, call("fx"), usd, call("rate")));
			put(e, "P", "fx", 1, 1.1, "Book", "*", "Currency", "EUR");
			// Waits up to five seconds; on timeout impacted is null and the next line throws.
			Map<ITuple, IRTExpressionDependency> impacted = listener.getImpacts().poll(5, TimeUnit.SECONDS);
			assertEquals(Set.of(eur), impacted.keySet());
			// The dependency names the lookup that caused the impact.
			assertEquals(Set.of("LookUp[fx]"), impacted.get(eur).getAdditionalDependencies());
		}
	}

	@Test
	void streamFilteringAndRegistration() throws Exception {
		try (TestEngine e = TestEngine.start("http://127.0.0.1:1")) {
			MdxCube cube = new MdxCube(e.manager().getActivePivots().get("P"));
			ITuple eur = at(cube, "EUR"), usd = at(cube, "USD");
			QueryContext context = new QueryContext(cube);
			MdxContinuousQueryListener listener = new MdxContinuousQueryListener();
			// The padded name is expected trimmed, since the stream's parameters hold "rate".
			MdxRegistration registration = listener.register("SELECT", context, Map.of(eur, call("fx"), usd, call(" rate ", 0.5)));
			ParameterStoreStream stream = context.getAddon("LookUp", ParameterStoreStream.class);
			// Both calls share one addon in the context.
			assertEquals(1, context.getAddons().size());
			assertEquals(Set.of("fx", "rate"), stream.parameters);
			assertTrue(cacheListeners(e).contains(stream));

			// Neither pair matches, as fx is changed on Q and only "other" on P, so nothing is
			// queued.
			stream.onParameterUpdate(new ParameterEvent(Map.of("P", Set.of("other"), "Q", Set.of("fx")), Map.of(), null));
			assertTrue(listener.getImpacts().isEmpty());
			// poll() without a timeout expects the impact queued during onParameterUpdate.
			stream.onParameterUpdate(new ParameterEvent(Map.of("P", Set.of("rate")), Map.of(), null));
			assertEquals(Set.of(usd), listener.getImpacts().poll().keySet());

			// Deregistering must also detach the stream from the cache.
			listener.deregister(registration);
			assertFalse(cacheListeners(e).contains(stream));
		}
	}
}
