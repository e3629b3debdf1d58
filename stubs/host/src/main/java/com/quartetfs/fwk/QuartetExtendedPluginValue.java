/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class as the value of the plug-in of {@link #intf()} under {@link #key()}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QuartetExtendedPluginValue {
	Class<?> intf();

	String key();
}
