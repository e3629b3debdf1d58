/*
 * Checks the MDX LookUp function that reads repository values from the datastore cache: its
 * registration, its compilation patterns, and that resolving it marks the parameter as watched.
 * Values are put straight into the cache with put(), and the function is resolved with call() from
 * literal arguments. eval() evaluates it on a cube tuple at book B1, the given Currency members
 * and an epoch member. The tests cover the optional default value, a null result when nothing
 * matches or the epoch precedes the insert, rejection of non-literal arguments and of a null
 * epoch, and how a member's parent path becomes coordinates.
 */
package com.selsaren.repository.mdx.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo.LevelType;
import com.quartetfs.biz.pivot.impl.Hierarchy;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.Registry;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.impl.DependencyVisitor;
import com.quartetfs.pivot.mdx.impl.ExpressionEvaluator;
import com.quartetfs.pivot.mdx.meta.impl.MdxCube;
import com.quartetfs.pivot.mdx.meta.impl.MdxMember;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IFunction;
import com.quartetfs.pivot.mdx.statement.impl.LiteralExpression;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.pivot.mdx.compil.impl.MdxCompilers;
import com.selsaren.repository.IDatastoreRepositoryCache;
import com.selsaren.repository.IRepositoryDaemonActions;
import com.selsaren.repository.TestEngine;
import com.selsaren.repository.cfg.activepivot.impl.RepositoryAPExtensionServiceConfiguration;
import com.selsaren.repository.dto.CoordinatesDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.impl.EnrichedPointValue;
import com.selsaren.snl.dtos.AuditDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(20)
class LookUpFunctionTest {
	/** @return the cache the configuration built */
	static IDatastoreRepositoryCache cache(TestEngine e) {
		return e.bean(RepositoryAPExtensionServiceConfiguration.class).repositoryCache();
	}

	/** Puts the value in the cache of pivot P at coordinates given as level, member, ... */
	static void put(TestEngine e, String pivot, String parameter, long id, double value, String... kv) {
		// kv holds alternating level and member names, so it must have an even length; an odd
		// length fails on kv[i + 1].
		Map<String, String> c = new java.util.HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			c.put(kv[i], kv[i + 1]);
		}
		// The id is used both as the point value id and in its audit, and the value is inserted
		// into the cache for the named pivot.
		cache(e).insertData(List.of(new EnrichedPointValue(pivot, new PointValueDto(id, parameter,
				new CoordinatesDto(c), value, null, null, false, new AuditDto(id, 0), null, null), null)), null);
	}

	static IExpression call(Object... args) throws MdxException {
		// Arguments that are not already expressions are wrapped as literals before the registered
		// LookUp plugin resolves them.
		return Registry.getRegistry().getPlugin(IFunction.class).valueOf("LookUp")
				.resolve(java.util.Arrays.stream(args).map(a -> a instanceof IExpression x ? x : new LiteralExpression(a)).toList(), null);
	}

	/** Evaluates on Book B1, the Currency members, the epoch member. */
	static Object eval(MdxCube cube, IExpression call, IEpoch epoch, String... currency) throws MdxException {
		// The currency array becomes the Currency member's path, for example AllMember then EUR.
		return new ExpressionEvaluator(cube, cube.tuple(cube.member("Book", "B1"), cube.member("Currency", currency), cube.epochMember(epoch)))
				.evaluateNumeric(call);
	}

	@Test
	void registeredFunctionLooksUpTheCacheAtTheTupleEpoch() throws Exception {
		try (TestEngine e = TestEngine.start("http://127.0.0.1:1")) {
			assertTrue(Registry.getRegistry().getPlugin(IFunction.class).valueOf("LookUp") instanceof LookUpFunction);
			assertEquals(List.of("LookUp(#AnyLiteral#parameterId)", "LookUp(#AnyLiteral#parameterId, #AnyLiteral#defaultValue)"),
					MdxCompilers.getCompilationPatterns("LOOK_UP"));
			// Resolving with " fx " marks "fx" as viewed by the daemon actions, so the surrounding
			// spaces are stripped from the parameter name.
			IExpression call = call(" fx ");
			assertTrue(e.bean(IRepositoryDaemonActions.class).isViewed("fx"));
			IEpoch before = e.datastore().getHead().getEpoch();
			put(e, "P", "fx", 1, 1.1, "Book", "*", "Currency", "EUR");
			MdxCube cube = new MdxCube(e.manager().getActivePivots().get("P"));
			assertEquals(1.1, eval(cube, call, e.datastore().getHead().getEpoch(), "AllMember", "EUR"));
			// At the epoch taken before the insert the cache holds no value, so the lookup yields
			// null.
			assertNull(eval(cube, call, before, "AllMember", "EUR"));
			assertEquals(Set.of("LookUp[fx]"), new DependencyVisitor().visit(call).getAdditionalDependencies());
		}
	}

	@Test
	void argumentAndEpochRules() throws Exception {
		try (TestEngine e = TestEngine.start("http://127.0.0.1:1")) {
			// A LookUp call is not accepted as a LookUp argument; resolving it throws
			// MdxException.
			assertThrows(MdxException.class, () -> call(call("fx")));
			put(e, "P", "fx", 1, 1.1, "Book", "*", "Currency", "EUR");
			put(e, "P", "fx", 2, 2.0, "Book", "*");
			MdxCube cube = new MdxCube(e.manager().getActivePivots().get("P"));
			IEpoch now = e.datastore().getHead().getEpoch();
			// USD has no matching value. The default of 0.5 is returned when given, and null
			// otherwise.
			assertEquals(0.5, eval(cube, call("fx", 0.5), now, "AllMember", "USD"));
			assertNull(eval(cube, call("fx"), now, "AllMember", "USD"));
			// With only AllMember on Currency, the entry stored without a Currency coordinate
			// (value 2.0) is the one found.
			assertEquals(2.0, eval(cube, call("fx"), now, "AllMember"));
			// A null epoch makes evaluation throw QuartetRuntimeException.
			assertThrows(QuartetRuntimeException.class, () -> eval(cube, call("fx"), null, "AllMember", "EUR"));
		}
	}

	@Test
	void coordinatesOfParentMembers() {
		MdxMember all = new MdxMember(null, new Hierarchy.LevelInfo("ALL", LevelType.ALL), "AllMember", null, "AllMember");
		MdxMember france = new MdxMember(null, new Hierarchy.LevelInfo("Country", LevelType.REGULAR), "France", all, "France");
		MdxMember paris = new MdxMember(null, new Hierarchy.LevelInfo("City", LevelType.REGULAR), "Paris", france, "Paris");
		// The ALL-level member is left out, so only City and Country of Paris's parent path become
		// coordinates.
		assertEquals(Map.of("City", "Paris", "Country", "France"), LookUpFunction.LookUpFunctionDefinition.coordinatePath(paris));
	}
}
