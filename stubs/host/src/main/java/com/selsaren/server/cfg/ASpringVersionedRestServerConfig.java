/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.server.cfg;

/** Publishes the registered services under {@code /{namespace}/rest/v{version}}. */
public abstract class ASpringVersionedRestServerConfig extends ASpringRestServerConfig {

	/** @return the first segment of the services' path */
	public abstract String getNamespace();

	/** @return the version of the services */
	public abstract String getVersion();

	@Override
	protected String getRootPath() {
		return "/" + getNamespace() + "/rest/v" + getVersion();
	}
}
