/*
 * Narrows a parameter event to the pivots and parameters allowed by a filter map, computing the
 * surviving pivot-to-parameters pairs once in the constructor and answering later queries from
 * that snapshot. The updated resources and the epoch are still read from the wrapped event, but
 * only for pairs that survived the filter.
 */
package com.selsaren.repository.impl;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.repository.IParameterEvent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Filters a parameter event using filtering criteria
 *
 */
public class FilteredParameterEvent implements IParameterEvent {
	
	/**
	 * The filtered resources. 
	 */
	protected final Map<String, Set<String>> filteredResources;
	
	/**
	 * The underlying parameter event.
	 */
	protected final IParameterEvent underlying;

	/**
	 * Creates a {@link FilteredParameterEvent} instance for the specified parameters.
	 * 
	 * @param filters the filtering criteria
	 * @param underlying the underlying parameter event
	 */
	public FilteredParameterEvent(Map<String, Set<String>> filters, IParameterEvent underlying) {
		this.underlying = underlying;
		this.filteredResources = new ConcurrentHashMap<>();
		
		// Starts from the event's pivot ids and keeps only those that also appear as filter keys.
		Set<String> filteredPivots = new HashSet<>(this.underlying.getActivePivotIds());
		filteredPivots.retainAll(filters.keySet());
		
		for (String activePivotId : filteredPivots) {
			Set<String> underlyingParameters = this.underlying.getParameters(activePivotId);
			if (underlyingParameters != null) {
				Set<String> filteredParameters = new HashSet<>(underlyingParameters);
				filteredParameters.retainAll(filters.get(activePivotId));
				// Pivots whose intersection is empty are dropped, so isEmpty is true when nothing
				// survives. For example, event {P:{a,b}} with filters {P:{b,c}} keeps P:{b}, while
				// filters {P:{c}} keeps nothing.
				if (!filteredParameters.isEmpty()) {
					this.filteredResources.put(activePivotId, filteredParameters);
				}
			}
		}
	}

	@Override
	public Set<String> getActivePivotIds() {
		return this.filteredResources.keySet();
	}

	@Override
	public Set<String> getParameters(String activePivotId) {
		return this.filteredResources.get(activePivotId);
	}

	@Override
	public Set<Object[]> getUpdatedResources(String activePivotId, String parameterId) {
		Set<String> filteredParameters = this.filteredResources.get(activePivotId);
		// A pair removed by the filter yields null, the same answer as for an unknown pivot.
		if (filteredParameters != null && filteredParameters.contains(parameterId)) {
			return this.underlying.getUpdatedResources(activePivotId, parameterId);
		}
		return null;
	}

	@Override
	public String toString() {
		return this.filteredResources.toString();
	}

	public boolean isEmpty() {
		return this.filteredResources.isEmpty();
	}

	@Override
	public IEpoch getEpoch() {
		return this.underlying.getEpoch();
	}
	
	

}
