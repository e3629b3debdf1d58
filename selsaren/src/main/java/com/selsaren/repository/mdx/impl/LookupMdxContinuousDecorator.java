package com.selsaren.repository.mdx.impl;

import com.selsaren.repository.IParameterEvent;
import com.selsaren.repository.IParameterListener;
import com.selsaren.repository.IParameterStream;
import com.quartetfs.biz.pivot.query.IContinuousQueryUpdateWithBranches;
import com.quartetfs.fwk.QuartetExtendedPluginValue;
import com.quartetfs.fwk.query.IContinuousQuery;
import com.quartetfs.pivot.mdx.IExecutionContext;
import com.quartetfs.pivot.mdx.IRTExpressionDependency;
import com.quartetfs.pivot.mdx.IRTImpactCalculator;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.impl.DefaultRTImpactCalculator;
import com.quartetfs.pivot.mdx.realtime.IMdxRegistrationDecorator;
import com.quartetfs.pivot.mdx.realtime.impl.AMdxRegistrationDecorator;
import com.quartetfs.pivot.mdx.realtime.impl.MdxContinuousQueryListener;
import com.quartetfs.pivot.mdx.realtime.impl.MdxRegistration;
import com.quartetfs.pivot.mdx.realtime.impl.RTUpdateSource;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Continuous decorator for LookUp. When registered, it watches for LookUp parameter update, and refresh
 * the set of updated points accordingly
 *
 */
@QuartetExtendedPluginValue(
        intf = IMdxRegistrationDecorator.class, key = LookupMdxContinuousDecorator.PLUGIN_KEY)
public class LookupMdxContinuousDecorator
        extends AMdxRegistrationDecorator<LookupMdxContinuousDecorator.LookupRTImpactCalculatorConfiguration>
        implements IParameterListener {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    /** Plugin key */
    public static final String PLUGIN_KEY = LookUpFunction.LOOK_UP;

    /** logger */
    private static final Logger LOGGER = Logger.getLogger(LookupMdxContinuousDecorator.class.getName());

    /**
     * the parameters stream
     */
    protected final IParameterStream parameterStream;

    /**
     * Constructor.
     *
     * @param underlying the continuous query listener
     * @param mdxRegistration the registration object
     * @param mdx the MDX query
     * @param context the MDX execution context
     * @param branchRestrictions the branch restriction
     */
    public LookupMdxContinuousDecorator(
            MdxContinuousQueryListener underlying,
            MdxRegistration mdxRegistration,
            String mdx,
            IExecutionContext context,
            Set<String> branchRestrictions) {
        super(underlying, mdxRegistration, mdx);
        // This is the stream that LookUpFunction registered as a plan addon under LOOK_UP; it
        // holds the parameters this query watches.
        parameterStream = context.getAddon(
                LookUpFunction.LOOK_UP, ParameterStoreStream.class);
    }

    /*
     * (non-Javadoc)
     * @see com.quartetfs.pivot.mdx.realtime.impl.AMdxRegistrationDecorator#postRegistration(com.quartetfs.fwk.query.IContinuousQuery)
     */
    public void postRegistration(
            IContinuousQuery<? extends int[], ? extends IContinuousQueryUpdateWithBranches<int[]>> continuousQuery) {
        // A failure is only logged: the query stays registered but is not refreshed on parameter
        // updates.
        try {
            // we register this only after the registration of the query
            parameterStream.register(this);
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, LookupMdxContinuousDecorator.class.getName()
                    + " fail to register to parameter stream " + parameterStream + ".", ex);
        }
    }

    public void postDeregistration(
            IContinuousQuery<? extends int[], ? extends IContinuousQueryUpdateWithBranches<int[]>> continuousQuery) {
        // The stream detaches from the repository cache service once its last listener
        // deregisters.
        try {
            // we deregister when the query has been deregistered properly.
            parameterStream.deRegister(this);
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, LookupMdxContinuousDecorator.class.getName()
                    + " fail to unRegister from parameter stream " + parameterStream + ".", ex);
        }
    }

    /**
     * Handles updated parameters.
     *
     * @param update the update event
     */
    @Override
    public void onParameterUpdate(IParameterEvent update) {
        // The calculator reads from the event only the parameters listed under this pivot id.
        String pivotId = getCube().getMultiVersion().getId();

        LookupRTImpactCalculatorConfiguration config = new LookupRTImpactCalculatorConfiguration(pivotId, update);

        // Fill the calculator with the actions to process
        super.onUpdate(config);
    }

    @Override
    protected IRTImpactCalculator createCalculator(
            LookupRTImpactCalculatorConfiguration config,
            RTUpdateSource updateSource) {

        // Compute the impact of the update depending on the parameters
        return new LookupRTImpactCalculator(config, updateSource);
    }

    /**
     * Same value as the annotation's plugin key and as ParameterStoreStream.getDecoratorPluginKey.
     */
    public String getType() {
        return PLUGIN_KEY;
    }

    /**
     * POJO holding the data used to compute the impact on the query.
     *
     *
     */
    protected static class LookupRTImpactCalculatorConfiguration {

        /**
         * The Pivot whose parameters were updated
         */

        protected final String pivotId;

        /**
         * the parameter event
         */
        protected final IParameterEvent parameterEvent;

        /**
         * Constructor.
         *
         * @param pivotId the pivot id
         * @param parameterEvent the parameter event
         */
        public LookupRTImpactCalculatorConfiguration(final String pivotId, final IParameterEvent parameterEvent) {
            // The event is kept unfiltered; the calculator selects this pivot's parameters from
            // it.
            this.pivotId = pivotId;
            this.parameterEvent = parameterEvent;
        }

        /**
         * @return the pivotId
         */
        public String getPivotId() {
            return pivotId;
        }

        /**
         * @return the parameterEvent
         */
        public IParameterEvent getParameterEvent() {
            return parameterEvent;
        }

    }

    /**
     * Calculator that could support our RT query on LookUp function
     */
    protected static class LookupRTImpactCalculator extends DefaultRTImpactCalculator {
        /**
         * The Pivot whose parameters were updated
         */

        protected final String pivotId;

        /**
         * the parameter event
         */
        protected final IParameterEvent parameterEvent;

        /**
         * The additional dependency generated by impacted parameters
         */
        protected final Set<String> updatedParametersKeys;

        /**
         * Constructor.
         *
         * @param config the configuration representing all the visible updated points
         * @param updateSource the updated source
         */
        public LookupRTImpactCalculator(LookupRTImpactCalculatorConfiguration config, final RTUpdateSource updateSource) {
            super(updateSource);

            this.pivotId = config.getPivotId();
            this.parameterEvent = config.getParameterEvent();

            updatedParametersKeys = new HashSet<String>();
            // Names are turned into the "LookUp[name]" form that computeDependency attached to
            // each cell, so a plain set lookup finds impacted cells. For example, parameter rate
            // becomes LookUp[rate].
            Set<String> updatedParameters = parameterEvent.getParameters(pivotId);
            for (String updatedParameter : updatedParameters) {
                updatedParametersKeys.add(LookUpFunction.LookUpFunctionDefinition.buildParameterDependency(updatedParameter));
            }

        }

        @Override
        public boolean isRTImpacted(IRTExpressionDependency dep, boolean measureValueChanged) {
            // The default check for regular data changes runs first. A LookUp dependency can only
            // add impacts, never remove them.
            boolean defaultResult = super.isRTImpacted(dep, measureValueChanged);

            // exit quickly
            if (defaultResult) {
                return true;
            }

            // Change only if parameter key is found
            // First we check on the additional dependency (Lookup parameter)
            Set<String> depAdditionalDep = dep.getAdditionalDependencies();

            // We check on the additional dependency generated by the parameters id
            for (String additionalDep : depAdditionalDep) {
                // A single updated parameter among the additional keys is enough to mark the
                // dependency impacted.
                if (updatedParametersKeys.contains(additionalDep)) {
                    // We emit the notification for the MDX Query
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean isRTImpacted(ITuple tuple) {
            // Tuple impact is left to the default calculator; parameter updates are judged only
            // through dependencies.
            return super.isRTImpacted(tuple);
        }

    }

}
