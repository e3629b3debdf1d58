/*
 * start builds an AnnotationConfigApplicationContext whose top-priority properties hold the
 * repository URL and the user name. It registers this class with the remote repository and
 * extension configurations, plus any extra ones, and refreshes the context. It then returns the
 * TestEngine bean of that context, with the context stored in it. Tests reach beans through bean
 * and manager, and release everything with close, usually in try-with-resources.
 */
package com.selsaren.repository;

import com.quartetfs.biz.pivot.impl.ActivePivotManager;
import com.quartetfs.biz.pivot.impl.Hierarchy;
import com.selsaren.desc.impl.StoreDescriptionBuilder;
import com.selsaren.jwt.service.IJwtService;
import com.selsaren.jwt.service.impl.JwtService;
import com.selsaren.repository.cfg.activepivot.impl.RemoteRepositoryServiceConfiguration;
import com.selsaren.repository.cfg.activepivot.impl.RepositoryAPExtensionServiceConfiguration;
import com.selsaren.repository.config.impl.IParameterAwareDatastoreConfig;
import com.selsaren.repository.impl.RepositoryCacheUtil;
import com.selsaren.server.cfg.IActivePivotConfig;
import com.selsaren.store.impl.Datastore;

import java.util.Map;

import org.apache.cxf.bus.spring.SpringBus;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

/**
 * Does the engine's and the application's part for tests: the cxf bus, a started manager holding
 * pivot P (slicing Book, analysis Currency) on store Trades, a datastore holding Trades and the
 * Parameters store, a JWT service and the repository user; then loads the extension's
 * configurations as the engine does.
 */
@Configuration
public class TestEngine implements IActivePivotConfig, IParameterAwareDatastoreConfig, AutoCloseable {
	/**
	 * Set by start on the instance the context created. It is null for any instance not obtained
	 * through start, and bean and close then fail.
	 */
	protected AnnotationConfigApplicationContext context;

	public static TestEngine start(String repositoryUrl, Class<?>... extraConfigs) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// Properties are added before register and refresh so that the configurations read them.
		// The user name repository matches userDetailsService.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
				"repository.remote.url", repositoryUrl, "repository.remote.username", "repository")));
		context.register(TestEngine.class, RemoteRepositoryServiceConfiguration.class, RepositoryAPExtensionServiceConfiguration.class);
		// Extra configurations, such as an application's interceptor bean, join the same context
		// before refresh.
		if (extraConfigs.length > 0) {
			context.register(extraConfigs);
		}
		context.refresh();
		// The context's own proxied instance is returned, so the bean methods called on it give
		// back the context's singletons.
		TestEngine engine = context.getBean(TestEngine.class);
		engine.context = context;
		return engine;
	}

	@Bean(name = "cxf")
	public SpringBus cxf() {
		return new SpringBus();
	}

	@Override
	@Bean
	public IParameterStoreConfiguration parameterStoreConfiguration() {
		return RepositoryCacheUtil.defaultParameterStoreConfiguration();
	}

	@Override
	@Bean
	public Datastore datastore() {
		// Trades is keyed on id, and the parameter store description uses the same configuration
		// bean.
		return new Datastore(new StoreDescriptionBuilder().withStoreName("Trades").withField("id").asKeyField().build(),
				RepositoryCacheUtil.defaultParameterStoreDescription(parameterStoreConfiguration()));
	}

	@Override
	@Bean
	public ActivePivotManager activePivotManager() {
		ActivePivotManager manager = new ActivePivotManager(datastore());
		// Currency members are listed as EUR, USD, GBP; Book has B1 and B2.
		manager.addPivot("P", "Trades", Hierarchy.slicing("Book", "B1", "B2"), Hierarchy.analysis("Currency", "EUR", "USD", "GBP"));
		manager.start();
		return manager;
	}

	@Bean
	public IJwtService jwtService() {
		return new JwtService();
	}

	@Bean
	public UserDetailsService userDetailsService() {
		// The name matches the repository.remote.username value set in start.
		return new InMemoryUserDetailsManager(User.withUsername("repository").password("").authorities("USER").build());
	}

	/** @return a bean of the type; the cache is one instance under two bean names */
	public <T> T bean(Class<T> type) {
		// Returns the first value of the name-to-bean map, so it suits types held by one instance,
		// even under several names. With no bean of the type, next() throws
		// NoSuchElementException.
		return context.getBeansOfType(type).values().iterator().next();
	}

	public ActivePivotManager manager() {
		// Called on the proxied bean, this returns the context's started manager rather than
		// building another.
		return activePivotManager();
	}

	@Override
	public void close() {
		// Closing the context shuts down and destroys its singleton beans.
		context.close();
	}
}
