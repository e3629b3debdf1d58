/*
 * Exposes the repository cache service over REST under a versioned namespace. The base class takes
 * the prefix and version from getNamespace and getVersion, then calls
 * registerRESTfulServiceRegistry, which mounts the bean that wraps the cache service from the
 * extension configuration.
 */
package com.selsaren.repository.cfg.activepivot.impl;

import com.selsaren.repository.rs.IRepositoryCacheRestService;
import com.selsaren.repository.rs.RepositoryRestServices;
import com.selsaren.repository.rs.impl.RepositoryCacheRestService;
import com.selsaren.rest.urls.impl.UrlBuilder;
import com.selsaren.server.cfg.ASpringRestServerConfig;
import com.selsaren.server.cfg.ASpringVersionedRestServerConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RepositoryCacheRestServiceConfiguration extends ASpringVersionedRestServerConfig {
	/**
	 * Built from the same prefix and version that getNamespace and getVersion return.
	 */
	public static final String NAMESPACE = new UrlBuilder().withPrefix(RepositoryRestServices.NAMESPACE).asRestUrl().withVersion(RepositoryRestServices.LATEST_VERSION).build();

	/**
	 * The configuration class itself is injected, so its repositoryCacheService() call goes
	 * through the Spring proxy and returns the existing cache singleton rather than a new cache.
	 */
	@Autowired
	protected RepositoryAPExtensionServiceConfiguration serviceConfig;
	
	@Override
	public String getNamespace() {
		return RepositoryRestServices.NAMESPACE;
	}

	@Override
	public String getVersion() {
		return RepositoryRestServices.LATEST_VERSION;
	}
	
	@Override
	protected void registerRESTfulServiceRegistry(ASpringRestServerConfig.RESTfulServiceRegistry registry) {
		// Mounted under "parameterValues" in this namespace and backed by the shared cache service
		// bean.
		registry.addRESTfulService(repositoryCacheRestService(), IRepositoryCacheRestService.NAMESPACE);
	}
	
	/**
	 * Being a bean, the instance that registerRESTfulServiceRegistry obtains through this class's
	 * proxy is the same one held by the context.
	 */
	@Bean
	public RepositoryCacheRestService repositoryCacheRestService() {
		return new RepositoryCacheRestService(this.serviceConfig.repositoryCacheService());
	}
}
