package com.selsaren.repository;

import com.selsaren.multiversion.IEpoch;

import java.util.Set;

/**
 * Allow a listener to know which coordinates were affected by an update in the parameter store.
 */
public interface IParameterEvent {
  /**
   * The ids of the {@link com.quartetfs.biz.pivot.IActivePivot} used to compute the subscription that
   * triggered this {@link IParameterEvent}.
   *
   * @return the set of {@link com.quartetfs.biz.pivot.IActivePivot} ids, or the empty set if there are none.
   */
  Set<String> getActivePivotIds();
  
  /**
   * For a given {@link com.quartetfs.biz.pivot.IActivePivot} id, return the set of parameters for which
   * coordinates have been updated.
   * 
   * @param activePivotId the id of the {@link com.quartetfs.biz.pivot.IActivePivot}.
   * @return the set of parameters, or the empty set if there are none.
   */
  Set<String> getParameters(String activePivotId);
  
  /**
   * For a given {@link com.quartetfs.biz.pivot.IActivePivot} and parameter, return the set of {@link com.selsaren.repository.persistence.model.IPointValue#getComponents() points}
   * that have been updated.
   * 
   * @param activePivotId the id of the {@link com.quartetfs.biz.pivot.IActivePivot}.
   * @param parameter the name of the parameter..
   * @return the set of points, or the empty set if there are none.
   */
  Set<Object[]> getUpdatedResources(String activePivotId, String parameter);
  
  /**
   * Returns the {@link com.selsaren.multiversion.IEpoch} of the most recent datastore transaction
   *
   * @return the epoch corresponding to the transaction that triggered this event.
   */
  IEpoch getEpoch();
}
