/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.desc;

public interface IStoreDescriptionBuilder {
}
