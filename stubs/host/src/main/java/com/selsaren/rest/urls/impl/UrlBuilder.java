/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.rest.urls.impl;

/**
 * Builds a service URL part by part, in call order: {@code host/prefix/rest/v{version}/path}.
 * Without a host the URL starts with "/".
 */
public class UrlBuilder {
	protected final StringBuilder url = new StringBuilder();

	public UrlBuilder withHost(String host) {
		url.append(host.replaceAll("/+$", ""));
		return this;
	}

	public UrlBuilder withPrefix(String prefix) {
		return addPath(prefix);
	}

	public UrlBuilder asRestUrl() {
		return addPath("rest");
	}

	public UrlBuilder withVersion(String version) {
		return addPath("v" + version);
	}

	public UrlBuilder addPath(String path) {
		url.append('/').append(path.replaceAll("^/+|/+$", ""));
		return this;
	}

	public String build() {
		return url.toString();
	}
}
