/*
 * Spring configuration that makes the default repository service a client of a remote repository
 * at a configured URL. Settings come from an optional classpath properties file and an optional
 * file under the directory named by SNL_ACTIVEPIVOT_CONFIG_DIR; either may be absent, and on
 * shared keys the file source, declared later, takes precedence. Requests go through a client pool
 * whose request filter is built from a configured username, the JWT service and the user details
 * service, with cookies kept by a cookie manager.
 */
package com.selsaren.repository.cfg.activepivot.impl;

import com.selsaren.jwt.service.IJwtService;
import com.selsaren.jwt.service.impl.JwtUserAuthenticator;
import com.selsaren.repository.IRepositoryService;
import com.selsaren.repository.cfg.IRepositoryServiceConfiguration;
import com.selsaren.repository.impl.ActivePivotRemoteRepositoryService;
import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.client.impl.CookiesClientCache;
import com.selsaren.rest.client.impl.CookiesManager;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.ClientRequestFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.core.env.Environment;
import org.springframework.security.core.userdetails.UserDetailsService;

@Configuration
@PropertySources(
		value = {
				@PropertySource(value = "classpath:activepivot.remote.properties", ignoreResourceNotFound = true),
				@PropertySource(value = "file:${SNL_ACTIVEPIVOT_CONFIG_DIR}/activepivot.remote.properties", ignoreResourceNotFound = true)
		}
)
public class RemoteRepositoryServiceConfiguration implements IRepositoryServiceConfiguration {
	@Autowired
	protected Environment env;
	
	@Autowired
	protected ApplicationContext context;
	
	// getRequiredProperty throws IllegalStateException when repository.remote.username is unset,
	// which fails context startup. The JWT and user details services are fetched from the context
	// here rather than injected, so both must be defined as beans.
	protected ClientRequestFilter userAuthenticator() {
		final String username = this.env.getRequiredProperty("repository.remote.username");
		final IJwtService jwtService = this.context.getBean(IJwtService.class);
		final UserDetailsService userDetailsService = this.context.getBean(UserDetailsService.class);
		
		return new JwtUserAuthenticator(username, jwtService, userDetailsService);
	}
	
	@Bean
	@DependsOn("cxf")
	protected ClientPool authenticatedRemoteClientPool() {
		// @DependsOn makes Spring create the bean named cxf before this pool.
		return new ClientPool(10, clientPoolProperties(), userAuthenticator(), new CookiesManager(new CookiesClientCache()));
	}
	
	/**
	 * @return properties to retrieve from the environment to configure the instance or the {@link ClientPool} and the {@link org.apache.cxf.jaxrs.client.ClientConfiguration} it builds.
	 */
	protected Map<String, String> clientPoolProperties() {
		final Map<String, String> properties = new HashMap<>();
		// The timeout is copied only when set, so without it the map is empty and no timeout is
		// passed to the pool.
		if (this.env.containsProperty("repository.http.receive.timeout")) {
			properties.put("http.receive.timeout", this.env.getProperty("repository.http.receive.timeout"));
		}
		return properties;
	}

	/**
	 * @return A {@link IRepositoryService} that accesses a remote repository service located at <tt>${repository.remote.url}</tt>.
	 */
	@Bean
	public IRepositoryService remoteRepositoryService() {
		// Startup fails with IllegalStateException when repository.remote.url is missing.
		final String repositoryUrl = this.env.getRequiredProperty("repository.remote.url");
		return new ActivePivotRemoteRepositoryService(repositoryUrl, authenticatedRemoteClientPool());
	}
	
	/**
	 * @see com.selsaren.repository.cfg.activepivot.impl.RemoteRepositoryServiceConfiguration#remoteRepositoryService
	 */
	@Override
	@Bean
	public IRepositoryService defaultRepositoryService() {
		// Calling the @Bean method goes through the configuration proxy, so this returns the same
		// singleton rather than building a second client and pool.
		return remoteRepositoryService();
	}
	
}
