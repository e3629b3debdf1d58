package com.selsaren.repository.impl;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.repository.IParameterEvent;

import java.util.Map;
import java.util.Set;

/**
 * Event describing the parameters updated for each active pivot.
 */
public class ParameterEvent  implements IParameterEvent {

	/** active pivot id -> parameter ids */
	protected final Map<String, Set<String>> parametersByPivotId;
	/** active pivot id + parameter id -> wildcard pattern of updated resources */
	protected final Map<String, Set<Object[]>> updatedResources;
	/** Epoch of the event */
	protected final IEpoch epoch;
	
	/**
	 * @param parametersByPivotId
	 * @param updatedResources
	 * @param epoch
	 */
	public ParameterEvent(Map<String, Set<String>> parametersByPivotId, Map<String, Set<Object[]>> updatedResources, IEpoch epoch) {
		super();
		// The maps are kept by reference, so later changes to them show through this event.
		this.parametersByPivotId = parametersByPivotId;
		this.updatedResources = updatedResources;
		this.epoch = epoch;
	}
	
	/**
	 * @return the ids of the active pivots concerned by this event
	 */
	@Override
	public Set<String> getActivePivotIds() {
		return parametersByPivotId.keySet();
	}
	
	/**
	 * @return the parameter ids updated for the given active pivot
	 */
	@Override
	public Set<String> getParameters(String activePivotId) {
		// Returns null for a pivot not in this event; LookupHandler treats that as no watched
		// parameter.
		return parametersByPivotId.get(activePivotId);
	}
	
	/**
	 * @return the updated resources for the given active pivot and parameter
	 */
	@Override
	public Set<Object[]> getUpdatedResources(String activePivotId, String parameterId) {
		// The key is the pivot id followed directly by the parameter id, e.g. "cube" + "fx" is
		// "cubefx". Producers must build keys the same way.
		return updatedResources.get(activePivotId + parameterId);
	}

	/**
	 * @return the epoch of this event
	 */
	@Override
	public IEpoch getEpoch() {
		return epoch;
	}
	
	@Override
	public String toString() {
		return parametersByPivotId.toString();
	}
}
