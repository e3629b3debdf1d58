/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class as a value of the plug-in of {@link #intf()}, created once with its no-arg constructor. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QuartetPluginValue {
	Class<?> intf();
}
