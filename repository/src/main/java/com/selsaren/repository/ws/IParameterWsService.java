package com.selsaren.repository.ws;

import com.selsaren.websocket.endpoint.IWsSession;

/**
 * Central point to handle parameter sessions
 */
public interface IParameterWsService {

	/**
	 * Connects a new WS session with the given parameter configuration.
	 */
	void connect(IWsSession wsSession, ParameterWsConfigurationDto parameterWsConfiguration);

	/**
	 * Disconnects a WS session
	 */
	void disconnect(IWsSession wsSession);

}
