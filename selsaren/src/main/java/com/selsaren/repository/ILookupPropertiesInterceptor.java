package com.selsaren.repository;

import java.util.Properties;

/**
 * Used to intercept the properties used in {@link com.selsaren.repository.mdx.ILookupFunction#lookup(String, Object...)} & {@link com.selsaren.repository.mdx.ILookupFunction#lookup(IRepositoryResultFilter, String, Object...)}.
 * Add this interface as a bean to the application {@link org.springframework.context.ApplicationContext} to be used automatically by the spring configuration that wires in the associated classes.
 */
public interface ILookupPropertiesInterceptor {
    /**
     * Intercept the given {@link Properties} when used.
     * The default configuration of the LOOKUP function is not changed.
     *
     * @param user_properties the properties as provided by the user.
     * @return the properties completed with the default properties.
     */
    Properties interceptProperties(Properties user_properties);
}
