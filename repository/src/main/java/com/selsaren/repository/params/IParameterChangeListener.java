package com.selsaren.repository.params;

import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.repository.ws.ParameterWsConfigurationDto;

import java.util.Set;

/**
 * Receives parameter updates keyed by IPointValue.IKey. The watched parameter names, the fetching
 * mode and the initial-view flag configure what it gets.
 */
public interface IParameterChangeListener {

    /**
     * Handle parameter changes.
     * @param update the changes
     */
    void onEvent(IParameterUpdate<IPointValue.IKey, IPointValue> update);

    /** @return the parameters to watch */
    Set<String> getParametersToWatch();

    /** @return the fetching mode to use */
    ParameterWsConfigurationDto.ParameterFetchingMode getFetchingMode();

    /** @return {@code true} iff the Point Values effective at the current time should be part of the list of values to fetch
     * initially.
     */
    boolean withInitialView();
}
