package com.selsaren.repository.mdx.impl;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.pivot.mdx.compil.impl.SentinelMdxCompiler;
import com.selsaren.repository.IParameterStream;
import com.selsaren.repository.IRepositoryCacheService;
import com.selsaren.repository.IRepositoryDaemonActions;
import com.selsaren.repository.IRepositoryResult;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.impl.IndexableCoordinates;
import com.selsaren.repository.impl.LookUpPostProcessor;
import com.selsaren.util.impl.QfsArrays;
import com.selsaren.util.impl.QfsStrings;
import com.quartetfs.biz.pivot.IActivePivotVersion;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.pivot.mdx.IEvaluationContext;
import com.quartetfs.pivot.mdx.IExpressionDependency;
import com.quartetfs.pivot.mdx.IExpressionDependencyVisitor;
import com.quartetfs.pivot.mdx.IExpressionEvaluator;
import com.quartetfs.pivot.mdx.IExpressionPlanner;
import com.quartetfs.pivot.mdx.IExpressionResolver;
import com.quartetfs.pivot.mdx.IPlanContext;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.eval.impl.Members;
import com.quartetfs.pivot.mdx.func.base.impl.AFunction;
import com.quartetfs.pivot.mdx.func.base.impl.ASingleOptionalArgFunctionDefinition;
import com.quartetfs.pivot.mdx.func.base.impl.FunctionUtil;
import com.quartetfs.pivot.mdx.meta.IMdxCube;
import com.quartetfs.pivot.mdx.meta.IMdxMember;
import com.quartetfs.pivot.mdx.meta.impl.MdxCubeUtil;
import com.quartetfs.pivot.mdx.statement.FunctionCategory;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IFunctionCall;
import com.quartetfs.pivot.mdx.statement.Syntax;
import com.quartetfs.pivot.mdx.statement.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 *
 * Definition for the MDX Function LookUp. It watches the looked-up parameters on the repository so that they are followed in RT
 *
 *
 */
public class LookUpFunction extends AFunction {

	/** Serial Version UID */
	private static final long serialVersionUID = 201509181706L;
	protected static final Logger logger = Logger.getLogger(LookUpFunction.class.getName());

	public static final String LOOK_UP = "LookUp";
	public static final String DEFAULT_PATTERN = QfsStrings.format("%{function}(#AnyLiteral#%{param})",
			QfsArrays.<String, String>mutableMap(
					"function", LOOK_UP,
					"param", LookUpPostProcessor.PARAM_PARAMETER_ID));
	public static final String PATTERN_WITH_DEFAULT_VALUE = QfsStrings.format("%{function}(#AnyLiteral#%{param}, #AnyLiteral#%{default})",
			QfsArrays.<String, String>mutableMap(
					"function", LOOK_UP,
					"param", LookUpPostProcessor.PARAM_PARAMETER_ID,
					"default", LookUpPostProcessor.PARAM_DEFAULT_VALUE));

	/** Adds the compilation patterns for this function */
	static {
		// Both patterns go under the same key, so the one-argument form and the two-argument form
		// with a default value are both compiled. This runs once, when the class loads.
		SentinelMdxCompiler.addCompilationPattern(LookUpPostProcessor.PLUGIN_KEY, DEFAULT_PATTERN);
		SentinelMdxCompiler.addCompilationPattern(LookUpPostProcessor.PLUGIN_KEY, PATTERN_WITH_DEFAULT_VALUE);
	}

	/**
	 * Main constructor.
	 *
	 * @param repositoryCacheService the repository cache service
	 * @param repositoryCacheDaemonActions the repository cache daemon actions
	 */
	public LookUpFunction(IRepositoryCacheService repositoryCacheService, IRepositoryDaemonActions repositoryCacheDaemonActions) {
		super(LOOK_UP);

		// We need a definition to build and evaluate the LookUp function
		registerDefinition(new LookUpFunctionDefinition(repositoryCacheService, repositoryCacheDaemonActions));
	}

	/**
	 * Inner class that describes function definition.
	 *
	 *
	 */
	public static class LookUpFunctionDefinition extends ASingleOptionalArgFunctionDefinition {

		protected final IRepositoryCacheService repositoryCacheService;
		protected IRepositoryDaemonActions repositoryCacheDaemonActions;

		/**
		 * Main constructor.
		 *
		 * @param repositoryCacheService the repository cache service
		 * @param repositoryCacheDaemonActions the repository cache daemon actions
		 */
		public LookUpFunctionDefinition(IRepositoryCacheService repositoryCacheService, IRepositoryDaemonActions repositoryCacheDaemonActions) {
			// The result is numeric. The first argument is the parameter id string; the optional
			// second is the numeric default returned when the lookup finds nothing.
			super(
					LOOK_UP,
					FunctionCategory.Hidden,
					Syntax.Function,
					Type.NUMERIC,
					new Type[] { Type.STRING, Type.NUMERIC });

			this.repositoryCacheService = repositoryCacheService;
			this.repositoryCacheDaemonActions = repositoryCacheDaemonActions;
		}

		/*
		 * (non-Javadoc)
		 * @see com.quartetfs.pivot.mdx.func.base.impl.AFunction#resolve(java.util.List, com.quartetfs.pivot.mdx.IExpressionResolver)
		 */
		@Override
		public IExpression resolve(List<IExpression> arguments, IExpressionResolver resolver) throws MdxException {
			IExpression exp = arguments.get(0);
			// Non-literal ids are rejected because the parameter must be known before evaluation
			// in order to be watched.
			String parameter = FunctionUtil.asLiteralString(exp);
			if (parameter == null)
				throw new MdxException("Only literal string are supported: " + exp.toMdx());
			// Trimmed so that " rate" and "rate" watch the same parameter. plan, evaluate and
			// buildParameterDependency trim the same way.
			repositoryCacheDaemonActions.watch(parameter.trim());
			return super.resolve(arguments, resolver);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.quartetfs.pivot.mdx.func.base.impl.ASingleArgFunctionDefinition#plan(com.quartetfs.pivot.mdx.statement.IFunctionCall
		 * , com.quartetfs.pivot.mdx.IExpressionPlanner)
		 */
		public Collection<?> plan(IFunctionCall call, IExpressionPlanner planner) throws MdxException {

			// Get the only string expression
			IExpression exp = getFirstArg(call);

			String expString = FunctionUtil.asLiteralString(exp);
			IParameterStream lookupPlanner = getOrCreateComponent((IPlanContext) planner.getContext());
			// Recorded in the per-query stream so that only updates to watched parameters reach
			// this query's listeners.
			lookupPlanner.watch(expString.trim());

			// Plan and register the expression
			planner.planString(exp);

			// Nothing else to plan here
			return FunctionUtil.NULL_SINGLETON_COLLEC;
		}

		/**
		 * Gets or creates the RT component for update.
		 *
		 * @param context The plan context
		 * @return the parameter stream of this plan (query)
		 */
		protected IParameterStream getOrCreateComponent(IPlanContext context) {
			// Only one instance per query
			String pivotId = context.getCube().getName();
			// The addon key must stay LOOK_UP, because LookupMdxContinuousDecorator fetches the
			// same stream from the execution context by that key.
			ParameterStoreStream stream = context.getAddon(LOOK_UP, ParameterStoreStream.class);
			if (stream == null) {
				stream = new ParameterStoreStream(pivotId, repositoryCacheService);
				context.registerAddon(LOOK_UP, stream);
			}
			return stream;
		}

		/*
		 * (non-Javadoc)
		 * @see com.quartetfs.pivot.mdx.func.base.impl.ASingleArgFunctionDefinition#evaluate(com.quartetfs.pivot.mdx.statement.
		 * IFunctionCall, com.quartetfs.pivot.mdx.IExpressionEvaluator)
		 */
		@Override
		public Number evaluate(IFunctionCall call, IExpressionEvaluator evaluator) throws MdxException {

			String parameter = evaluator.evaluateString(getFirstArg(call));
			if (parameter == null) {
				throw new QuartetRuntimeException("No parameter has been provided");
			}
			String trimmedParam = parameter.trim();

			int epochOrdinal = ((IEvaluationContext) evaluator.getContext()).getCube().getEpochHierarchyOrdinal();
			Map<String, String> coordinatesMap = new HashMap<String, String>();

			ITuple currentTuple = ((IEvaluationContext) evaluator.getContext()).getTuple();

			// Starts at index 1, so the member at index 0 adds no coordinates. All members add
			// nothing, and the epoch hierarchy selects the version rather than a coordinate.
			for (int i = 1; i < currentTuple.getHierarchyCount(); i++) {
				IMdxMember m = currentTuple.getMember(i);
				if (!Members.isAll(m) && epochOrdinal != m.getHierarchy().getOrdinal()) {
					// Levels from every hierarchy share one map, so a repeated level name keeps
					// the member seen last.
					coordinatesMap.putAll(coordinatePath(m));
				}
			}
			ICoordinates coordinates = new IndexableCoordinates(coordinatesMap);
			IMdxCube cube = ((IEvaluationContext) evaluator.getContext()).getCube();
			IEpoch epoch = MdxCubeUtil.getEpoch(cube, ((IEvaluationContext) evaluator.getContext()).getTuple());
			// we make sure epoch can be retrieved from coordinates
			if (epoch == null) {
				throw new QuartetRuntimeException("Unable to retrieve the target epoch because of calculated member on epoch hierarchy "
						+ ((IEvaluationContext) evaluator.getContext()).getTuple());
			}
			// The lookup follows the epoch selected in the tuple, not the latest version.
			IActivePivotVersion targetVersion = cube.getVersion(epoch);
			IRepositoryResult repositoryResult = this.repositoryCacheService.get(targetVersion, trimmedParam, coordinates);
			if (repositoryResult != null) {
				return repositoryResult.getValue();
			} else {
				// The default is evaluated only on a miss. Without a default the cell is empty
				// (null).
				if (call.getArgs().size() > 1) {
					Number defaultValue = evaluator.evaluateNumeric(getSecondArg(call));
					return defaultValue.doubleValue();
				}

				return null;
			}

		}

		/*
		 * (non-Javadoc)
		 * @see com.quartetfs.pivot.mdx.func.base.impl.ASingleArgFunctionDefinition#computeDependency(com.quartetfs.pivot.mdx.statement.
		 * IFunctionCall, com.quartetfs.pivot.mdx.IExpressionDependency.IExpressionVisitor)
		 */
		public <R extends IExpressionDependency> R computeDependency(IFunctionCall call, IExpressionDependencyVisitor<R> visitor) throws MdxException {
			String parameterName = FunctionUtil.asLiteralString(call.getArgs().get(0));
			// We create a dependency for evaluate cache
			// We create a dependency on parameterId and we compute the dependency based on the context
			R dep = visitor.union(visitor.visitNthArg(call, 0), visitor.contextLookup(visitor.unknownProducedHierarchies(visitor.getEmptyDependency())));
			// LookupRTImpactCalculator matches this extra "LookUp[id]" dependency against the
			// updated parameters.
			dep = visitor.withAdditionalDependencies(dep, Collections.singleton(buildParameterDependency(parameterName)));
			return dep;
		}

		/**
		 * @param member the member for which we compute coordinates
		 * @return the current member, its parents, its grand parents ...
		 */
		public static Map<String, String> coordinatePath(IMdxMember member) {
			Map<String, String> coordinatesMap = new HashMap<String, String>();
			IMdxMember current = member;
			// Walks from the member up through its ancestors until the root or an All member. For
			// example, member Paris on level City under France on level Country gives {City=Paris,
			// Country=France}.
			while (current != null && !Members.isAll(current)) {
				coordinatesMap.put(current.getLevel().getName(), current.getName());
				current = current.getParent();
			}
			return coordinatesMap;
		}

		/**
		 *
		 * @param parameter the parameter name
		 * @return the dependency according to the specified parameter name
		 *
		 */
		public static String buildParameterDependency(String parameter) {
			// For example, " rate " gives "LookUp[rate]". LookupRTImpactCalculator builds its keys
			// with this same method, so both sides always agree on the format.
			return LOOK_UP + '[' + parameter.trim() + ']';
		}

	}

}
