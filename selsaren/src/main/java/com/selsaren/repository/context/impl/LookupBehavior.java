/*
 * Holds one boolean context value saying whether lookups run aggressively, defaulting to true. It
 * reports ILookupBehavior as its context interface, so the pivot context files it under that
 * interface. Equality and hash code depend only on that flag, so two instances with the same
 * setting are interchangeable.
 */
package com.selsaren.repository.context.impl;

import com.selsaren.repository.context.ILookupBehavior;
import com.quartetfs.biz.pivot.context.IContextValue;
import com.quartetfs.biz.pivot.context.impl.AContextValue;

/**
 * Implementation of the {@link ILookupBehavior} interface.
 */
public class LookupBehavior extends AContextValue implements ILookupBehavior {

	/** serialVersionUID */
	private static final long serialVersionUID = -6872163428550225876L;

	/**
	 * Is aggressive lookup enabled (true by default)
	 */
	protected boolean isAggressive = true;
	
	public LookupBehavior() {
		// Nothing to do
	}
	
	public LookupBehavior(boolean isAggressive) {
		this.isAggressive = isAggressive;
	}

	@Override
	public Class<? extends IContextValue> getContextInterface() {
		return ILookupBehavior.class;
	}

	@Override
	public boolean isAggressive() {
		return isAggressive;
	}

	public void setIsAggressive(boolean isAggressive) {
		this.isAggressive = isAggressive;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses, so the result is 31 + 1231 = 1262
		// when aggressive and 31 + 1237 = 1268 otherwise.
		result = prime * result + (isAggressive ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means a subclass instance never equals a plain LookupBehavior,
		// even with the same flag.
		if (getClass() != obj.getClass()) {
			return false;
		}
		LookupBehavior other = (LookupBehavior) obj;
		if (isAggressive != other.isAggressive) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Lookup behavior: isAggressive= " + isAggressive;
	}

}
