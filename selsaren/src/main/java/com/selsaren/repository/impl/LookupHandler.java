package com.selsaren.repository.impl;

import com.selsaren.repository.IParameterEvent;
import com.quartetfs.biz.pivot.IActivePivotVersion;
import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.cube.hierarchy.measures.IMeasuresProvider;
import com.quartetfs.biz.pivot.query.aggregates.IAggregatesContinuousHandler;
import com.quartetfs.biz.pivot.query.aggregates.IImpact;
import com.quartetfs.biz.pivot.query.aggregates.impl.AAggregatesContinuousHandler;
import com.quartetfs.biz.pivot.query.aggregates.impl.Impact;
import com.quartetfs.fwk.QuartetExtendedPluginValue;
import com.quartetfs.fwk.QuartetRuntimeException;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Handler which pass through parameter's update events so that watchers of lookup post processor can refresh themselves.
 */
@QuartetExtendedPluginValue(intf = IAggregatesContinuousHandler.class, key = LookupHandler.PLUGIN_KEY)
public class LookupHandler extends AAggregatesContinuousHandler<IParameterEvent> implements IAggregatesContinuousHandler<IParameterEvent> {

	private static final long serialVersionUID = -5399980219497341596L;

	/** PLUGIN_KEY */
	public final static String PLUGIN_KEY= "LOOK_UP";

	/** parameters */
	protected Set<String> parameters;
	/** Initial parameters */
	protected final String initialParameters;
	
	/**
	 * @param pivot
	 * @param measuresProvider 
	 * @param properties 
	 * @param parameters parameter ids, separated by ':'
	 */
	public LookupHandler(IActivePivotVersion pivot, IMeasuresProvider measuresProvider, Properties properties, String parameters) {
		super(pivot);
		if (parameters == null) {
			throw new QuartetRuntimeException("Parameter should not be null for handler");
		}
		this.initialParameters = parameters;
		// Ids are split on ':' and trimmed, e.g. "fx: rates" gives {fx, rates}. Duplicates
		// collapse.
		final String[] allparams = parameters.split(":");
		this.parameters = new HashSet<String>(allparams.length);
		for (final String param : allparams) {
			this.parameters.add(param.trim());
		}
	}
	
	/**
	 * @param pivot
	 * @param parameters
	 */
	public LookupHandler(IActivePivotVersion pivot, String parameters) {
		// Delegates with no measures provider and no properties.
		this(pivot, null, null, parameters);
	}
	
	/**
	 * @see IAggregatesContinuousHandler#computeImpact(ILocation, Object)
	 */
	@Override
	public IImpact computeImpact(ILocation location, IParameterEvent event) {
		// A null event yields the same impact as an event that matches no watched parameter.
		if(event == null) {
			// Just recompute
			return new Impact(location, null, null);
		}

		final Set<String> params = event.getParameters(this.pivot.getId());
		IImpact result = null;
		// A null or empty parameter set for this pivot also yields that impact.
		if (params == null || params.isEmpty()) {
			return new Impact(location, null, null);
		} else {
			// One watched parameter present is enough. The impacted set is the whole queried
			// location.
			for (final String watchedParameter : this.parameters) {
				if (params.contains(watchedParameter)) {
					Set<ILocation> impactedLocations = new HashSet<>();
					impactedLocations.add(location);
					result =  new Impact(location, impactedLocations, null);
					break;
				}
			}

			if (result == null) {
				result = new Impact(location, null, null);
			}
			
			return result;
		}
	}

	/**
	 * @see IAggregatesContinuousHandler#getStreamKey()
	 */
	@Override
	public String getStreamKey() {
		return PLUGIN_KEY;
	}

	/**
	 * @see IAggregatesContinuousHandler#getType()
	 */
	@Override
	public String getType() {
		// Uses the constructor string with each id trimmed, e.g. "fx : rates" gives
		// LOOK_UP[fx:rates], as post processors register LOOK_UP[id] with the id trimmed.
		return PLUGIN_KEY + "[" + initialParameters.replaceAll("\\s*:\\s*", ":").trim() + "]";
	}
}
