package com.selsaren.repository;

/**
 * A listener of parameter changes.
 */
public interface IParameterListener {
  /**
   * Called with the coordinates touched by a parameter store update.
   */
  void onParameterUpdate(final IParameterEvent event);
}
