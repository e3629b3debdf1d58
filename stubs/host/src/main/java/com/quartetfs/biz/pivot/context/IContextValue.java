/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.context;

/** A value of a query context. */
public interface IContextValue {
	Class<? extends IContextValue> getContextInterface();
}
