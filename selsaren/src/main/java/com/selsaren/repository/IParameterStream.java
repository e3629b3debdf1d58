package com.selsaren.repository;

/**
 * The interface that defines an time stream of parameter updates.
 *
 * @see NoLookupParameterStream
 */
public interface IParameterStream {
  /**
   * Register the given parameter with the stream. The stream does not always support that as it depends on the
   * lookup function configuration.
   * When a parameter is registered, the {@link IParameterListener} instances are notified of parameter evolution
   * regardless of the {@link IParameterEvent} target.
   *
   * @param parameter the name of the parameter to watch.
   */
  void watch(final String parameter);
  
  /**
   * Register a {@link IParameterListener}.
   *
   * @param listener the {@link IParameterListener} to register.
   */
  void register(final IParameterListener listener);
  
  /**
   * De-register a  {@link IParameterListener}.
   *
   * @param listener the {@link IParameterListener} to de-register.
   */
  void deRegister(final IParameterListener listener);
}
