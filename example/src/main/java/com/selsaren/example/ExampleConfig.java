/*
 * Spring configuration that builds the engine-side beans the repository extension needs and
 * imports the extension's remote repository, extension service and cache REST configurations. The
 * datastore holds the default parameter store plus a Trades store keyed on id. The manager builds
 * pivot P over Trades on that same datastore and is started before it is returned. The in-memory
 * user is named from the required property repository.remote.username, so the context cannot
 * refresh without it.
 */
package com.selsaren.example;

import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.Hierarchy;
import com.selsaren.desc.impl.StoreDescriptionBuilder;
import com.selsaren.jwt.service.IJwtService;
import com.selsaren.jwt.service.impl.JwtService;
import com.selsaren.repository.IParameterStoreConfiguration;
import com.selsaren.repository.cfg.activepivot.impl.RemoteRepositoryServiceConfiguration;
import com.selsaren.repository.cfg.activepivot.impl.RepositoryAPExtensionServiceConfiguration;
import com.selsaren.repository.cfg.activepivot.impl.RepositoryCacheRestServiceConfiguration;
import com.selsaren.repository.config.impl.IParameterAwareDatastoreConfig;
import com.selsaren.repository.impl.RepositoryCacheUtil;
import com.selsaren.server.cfg.IActivePivotConfig;
import com.selsaren.store.IDatastore;
import com.selsaren.store.impl.Datastore;

import org.apache.cxf.bus.spring.SpringBus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

/**
 * The engine's and the application's part of the context: the {@code cxf} bus, a started manager
 * holding the cube {@code P}, the datastore holding the parameter store, the JWT service and the
 * user of {@code repository.remote.username}; plus the three configurations of the extension.
 */
@Configuration
@Import({ RemoteRepositoryServiceConfiguration.class, RepositoryAPExtensionServiceConfiguration.class,
		RepositoryCacheRestServiceConfiguration.class })
public class ExampleConfig implements IActivePivotConfig, IParameterAwareDatastoreConfig {
	/** Base store of the cube. */
	public static final String BASE_STORE = "Trades";

	// Read only by userDetailsService, for the required user name.
	@Autowired
	protected Environment env;

	@Bean(name = "cxf")
	public SpringBus cxf() {
		return new SpringBus();
	}

	@Bean
	@Override
	public IParameterStoreConfiguration parameterStoreConfiguration() {
		return RepositoryCacheUtil.defaultParameterStoreConfiguration();
	}

	@Bean
	@Override
	public IDatastore datastore() {
		// The parameter store description is built from the parameterStoreConfiguration bean, so
		// the store layout matches that configuration. Trades has the single key field id.
		return new Datastore(RepositoryCacheUtil.defaultParameterStoreDescription(parameterStoreConfiguration()),
				new StoreDescriptionBuilder().withStoreName(BASE_STORE).withField("id").asKeyField().build());
	}

	@Bean
	@Override
	public IActivePivotManager activePivotManager() {
		// Inside a @Configuration class, datastore() returns the singleton bean, so the pivot is
		// built on the same datastore the rest of the context uses.
		final ActivePivotManager manager = new ActivePivotManager(datastore());
		// Book is a slicing hierarchy with members B1 and B2, and Currency is an analysis
		// hierarchy with EUR, GBP and USD.
		manager.addPivot("P", BASE_STORE, Hierarchy.slicing("Book", "B1", "B2"),
				Hierarchy.analysis("Currency", "EUR", "GBP", "USD"));
		// Started before it is returned, so every bean that receives the manager gets a running
		// one.
		manager.start();
		return manager;
	}

	@Bean
	public IJwtService jwtService() {
		return new JwtService();
	}

	@Bean
	public UserDetailsService userDetailsService() {
		// The user has an empty password and the single authority USER. getRequiredProperty throws
		// when the property is unset, which stops context startup.
		return new InMemoryUserDetailsManager(User.withUsername(this.env.getRequiredProperty("repository.remote.username"))
				.password("").authorities("USER").build());
	}
}
