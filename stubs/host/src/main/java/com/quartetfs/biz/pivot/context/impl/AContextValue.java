/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.context.impl;

import com.quartetfs.biz.pivot.context.IContextValue;

/** Base of the context values. */
public abstract class AContextValue implements IContextValue {
}
