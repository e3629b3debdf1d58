/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.transaction;

public interface ITransactionInformation {
}
