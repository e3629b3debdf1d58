/*
 * Wires the datastore-backed parameter cache into ActivePivot. The cache is built from
 * contribution and removal channels that publish tuples into the parameter store, and one instance
 * serves as both cache bean types. A daemon uses daemon actions over the default repository
 * service to refresh the cache, and is started through a starter that can wait for a stable
 * distribution. The LOOKUP MDX function, the LOOK_UP post-processor and the lookup stream get that
 * same cache through the plugin registry. Bean methods call each other, and Spring's configuration
 * proxy makes each call return the shared singleton.
 */
package com.selsaren.repository.cfg.activepivot.impl;

import com.selsaren.repository.IDatastoreRepositoryCache;
import com.selsaren.repository.IDatastoreRepositoryCacheConfiguration;
import com.selsaren.repository.ILookupPropertiesInterceptor;
import com.selsaren.repository.IRepositoryCacheService;
import com.selsaren.repository.IRepositoryDaemonActions;
import com.selsaren.repository.cfg.IRepositoryServiceConfiguration;
import com.selsaren.repository.config.impl.IParameterAwareDatastoreConfig;
import com.selsaren.repository.impl.DatastoreRepositoryCache;
import com.selsaren.repository.impl.DatastoreRepositoryCacheConfiguration;
import com.selsaren.repository.impl.LookUpPostProcessor;
import com.selsaren.repository.impl.LookupStream;
import com.selsaren.repository.impl.RepositoryCacheUtil;
import com.selsaren.repository.impl.RepositoryDaemon;
import com.selsaren.repository.impl.RepositoryDaemonActions;
import com.selsaren.repository.mdx.impl.LookUpFunction;
import com.selsaren.repository.util.RepositoryDaemonDistributionAwareStarter;
import com.selsaren.server.cfg.IActivePivotConfig;
import com.selsaren.source.IStoreMessageChannel;
import com.selsaren.source.impl.POJOMessageChannelFactory;
import com.selsaren.source.impl.TuplePublisher;
import com.quartetfs.biz.pivot.postprocessing.IPostProcessor;
import com.quartetfs.biz.pivot.query.aggregates.IStream;
import com.quartetfs.fwk.Registry;
import com.quartetfs.pivot.mdx.statement.IFunction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class RepositoryAPExtensionServiceConfiguration {
	@Autowired
	protected Environment env;

	@Autowired
	protected IActivePivotConfig apConfig;
	
	@Autowired
	protected IRepositoryServiceConfiguration repositoryConfig;
	
	@Autowired
	protected IParameterAwareDatastoreConfig datastoreConfig;

	/**
	 * Optional: with no ILookupPropertiesInterceptor bean this field stays null, and null is what
	 * gets injected into the post-processors.
	 */
	@Autowired(required = false)
	protected ILookupPropertiesInterceptor lookupPropertiesInterceptor;
	
	@Bean
	public IDatastoreRepositoryCache repositoryCache() {
		return new DatastoreRepositoryCache(repositoryCacheConfiguration());
	}
	
	@Bean
	public IRepositoryCacheService repositoryCacheService() {
		// Goes through the proxy to the repositoryCache bean, so the function, daemon actions and
		// stream all share one cache.
		return repositoryCache();
	}

	@Bean
	public IRepositoryDaemonActions repositoryCacheDaemonActions() {
		// The actions pair the configured default repository service with the shared cache and the
		// pivot manager.
		return new RepositoryDaemonActions(
				this.repositoryConfig.defaultRepositoryService(),
				repositoryCacheService(),
				this.apConfig.activePivotManager());
	}

	@Bean(destroyMethod = "stop")
	public RepositoryDaemon repositoryDaemon() {
		// Periods are configured in seconds and converted to milliseconds
		final String pollPeriodString = this.env.getProperty(RepositoryDaemon.POLL_PERIOD_PROPERTY);
		// Example: a poll period property of 30 gives 30000; when unset, the daemon default is
		// used as is, without multiplying. A non-numeric value throws NumberFormatException at
		// startup.
		final long pollPeriod = pollPeriodString != null ? Long.parseLong(pollPeriodString) * 1000L : RepositoryDaemon.DEFAULT_INITIAL_PERIOD;
		final String maxPollPeriodString = this.env.getProperty(RepositoryDaemon.MAX_POLL_PERIOD_PROPERTY);
		final long maxPollPeriod = maxPollPeriodString != null ? Long.valueOf(maxPollPeriodString) * 1000L : RepositoryDaemon.DEFAULT_MAX_PERIOD;
		final String logThresholdString = this.env.getProperty(RepositoryDaemon.LOGGING_THRESHOLD_PROPERTY);
		// The logging threshold is used as given, with no unit conversion.
		final int logThreshold = logThresholdString != null ? Integer.valueOf(logThresholdString) : RepositoryDaemon.DEFAULT_LOGGING_THRESHOLD;
		return new RepositoryDaemon(repositoryCacheDaemonActions(), pollPeriod, maxPollPeriod, logThreshold);
	}

	@Bean
	public RepositoryDaemonDistributionAwareStarter repositoryDaemonStarter() {
		// Boolean.valueOf treats any value other than true, ignoring case, as false, so a
		// misspelled value disables waiting.
		final boolean waitForStableDistribution = Boolean.valueOf(
				this.env.getProperty(RepositoryDaemon.WAIT_STABLE_DISTRIBUTION, "false")
		);

		return new RepositoryDaemonDistributionAwareStarter(
				this.apConfig.activePivotManager(),
				repositoryDaemon(),
				waitForStableDistribution
		);
	}

	@Bean
	public Void startRepositoryDaemon() {
		// Void beans exist only to run a side effect once while the context is built; returning
		// null leaves nothing for other beans to inject.
		repositoryDaemonStarter().startDaemon();
		return null;
	}

	@Bean
	public Void addLookUpFunction() {
		// Adds a new LookUpFunction to the global IFunction plugin so MDX can call it, sharing the
		// cache and daemon actions with the daemon.
		Registry
				.getRegistry()
				.getPlugin(IFunction.class)
				.add(new LookUpFunction(
						repositoryCacheService(),
						repositoryCacheDaemonActions()));

		return null;
	}

	@Bean
	public Void injectLookUpBeans() {
		// The LOOK_UP post-processors and streams the engine creates from now on get these beans
		// (no interceptor when the application has none).
		Registry.getRegistry().getPlugin(IPostProcessor.class).inject(LookUpPostProcessor.PLUGIN_KEY, "repositoryCacheService", repositoryCacheService());
		Registry.getRegistry().getPlugin(IPostProcessor.class).inject(LookUpPostProcessor.PLUGIN_KEY, "repositoryDaemonActions", repositoryCacheDaemonActions());
		Registry.getRegistry().getPlugin(IPostProcessor.class).inject(LookUpPostProcessor.PLUGIN_KEY, "lookupPropertiesInterceptor", lookupPropertiesInterceptor);
		// Streams receive only the cache, not the daemon actions or the interceptor.
		Registry.getRegistry().getPlugin(IStream.class).inject(LookupStream.PLUGIN_KEY, "repositoryCacheService", repositoryCacheService());
		return null;
	}

	@Bean
	public IStoreMessageChannel<String, Object> contributionChannel() {
		// The contribution and removal channels share the factory and store name; only the topic
		// and the TuplePublisher removal flag differ, and that flag separates adding tuples to the
		// parameter store from removing them.
		return parameterStoreChannelFactory().createChannel(
				DatastoreRepositoryCache.ADD_TOPIC_NAME,
				this.datastoreConfig.parameterStoreConfiguration().getStoreName(),
				new TuplePublisher(
						this.datastoreConfig.datastore(),
						this.datastoreConfig.parameterStoreConfiguration().getStoreName(),
						/* is removal? */ false));
	}

	@Bean
	public IStoreMessageChannel<String, Object> removalChannel() {
		return parameterStoreChannelFactory().createChannel(
				DatastoreRepositoryCache.REMOVE_TOPIC_NAME,
				this.datastoreConfig.parameterStoreConfiguration().getStoreName(),
				new TuplePublisher(
						this.datastoreConfig.datastore(),
						this.datastoreConfig.parameterStoreConfiguration().getStoreName(),
						/* is removal? */ true));
	}

	@Bean
	public POJOMessageChannelFactory parameterStoreChannelFactory() {
		// One factory bean is built from the datastore and store configuration and shared by both
		// channels.
		return RepositoryCacheUtil.defaultParameterStoreChannelFactory(
				this.datastoreConfig.datastore(),
				this.datastoreConfig.parameterStoreConfiguration());
	}

	@Bean
	public IDatastoreRepositoryCacheConfiguration repositoryCacheConfiguration() {
		// Only a value of true, ignoring case, turns on isolated transactions; unset means false.
		final boolean isolatedTransactions = Boolean.valueOf(
				this.env.getProperty(IDatastoreRepositoryCacheConfiguration.ISOLATED_TRANSACTIONS_PROPERTY, "false"));
		return new DatastoreRepositoryCacheConfiguration(
				this.apConfig.activePivotManager(),
				this.datastoreConfig.datastore(),
				contributionChannel(),
				removalChannel(),
				this.datastoreConfig.parameterStoreConfiguration(),
				isolatedTransactions);
	}

}
