package com.selsaren.repository.config.impl;

import com.selsaren.repository.IParameterStoreConfiguration;
import com.selsaren.server.cfg.IDatastoreConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Datastore configuration that also provides a {@link IParameterStoreConfiguration}. It
 * is aimed to be used instead of {@link IDatastoreConfig} for applications using external
 * parameters.
 */
@Configuration
public interface IParameterAwareDatastoreConfig extends IDatastoreConfig {

	/**
	 * Implementing configurations must supply this bean in addition to the datastore beans
	 * inherited from IDatastoreConfig.
	 */
	@Bean
	IParameterStoreConfiguration parameterStoreConfiguration();

}
