/*
 * Constants naming the repository REST namespace and its latest version.
 */
package com.selsaren.repository.rs;

public class RepositoryRestServices {

    public static final String NAMESPACE = "repository";

    public static final String LATEST_VERSION = "3";

    private RepositoryRestServices() { }

}
