/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.condition;

public interface IConstantCondition extends ICondition {
}
