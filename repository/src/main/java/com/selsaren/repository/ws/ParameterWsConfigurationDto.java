package com.selsaren.repository.ws;

import java.io.Serializable;
import java.util.Set;

/**
 * Dto with the parameter ws configuration.
 */
public class ParameterWsConfigurationDto implements Serializable {
	/**
	 * Fixed so instances serialized earlier still deserialize; changing it makes those streams
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defines the different parameter fetching mode (parameter filtering) available.
	 */
	public enum ParameterFetchingMode {
		ALL, NONE, EFFECTIVE;
	}

	/** Defines if the clients wants to receive the initial view or not */
	protected boolean withInitialView;
	/** The fetching mode of parameters, acting as a filter on the parameter set */
	protected ParameterFetchingMode fetchingMode;
	/** Set that contains the names of the parameters */
	protected Set<String> parameters;

	/**
	 * Leaves withInitialView false and fetchingMode and parameters null until the setters are
	 * called.
	 */
	public ParameterWsConfigurationDto() {
	}

	public ParameterWsConfigurationDto(
			final boolean withInitialView,
			final ParameterFetchingMode fetchingMode,
			final Set<String> parameters) {
		this.withInitialView = withInitialView;
		this.fetchingMode = fetchingMode;
		// The set is kept by reference, so later changes by the caller show through getParameters.
		this.parameters = parameters;
	}

	public ParameterFetchingMode getFetchingMode() {
		return fetchingMode;
	}

	public void setFetchingMode(final ParameterFetchingMode fetchingMode) {
		this.fetchingMode = fetchingMode;
	}

	public Set<String> getParameters() {
		return parameters;
	}

	public void setParameters(final Set<String> parameters) {
		this.parameters = parameters;
	}

	public boolean isWithInitialView() {
		return withInitialView;
	}

	public void setWithInitialView(boolean withInitialView) {
		this.withInitialView = withInitialView;
	}

	@Override
	public String toString() {
		return "ParameterWsConfigurationDto [fetchingMode=" + fetchingMode + ", parameters=" + parameters + ", withInitialView=" + withInitialView + "]";
	}

}
