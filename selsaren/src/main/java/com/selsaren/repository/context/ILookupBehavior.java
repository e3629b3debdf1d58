package com.selsaren.repository.context;

import com.quartetfs.biz.pivot.context.IContextValue;

/**
 * Context value telling lookups whether to run aggressively; LookupBehavior implements it.
 */
public interface ILookupBehavior extends IContextValue {
	
	/**
	 * @return whether the lookup should be performed aggressively
	 */
	boolean isAggressive();

}
