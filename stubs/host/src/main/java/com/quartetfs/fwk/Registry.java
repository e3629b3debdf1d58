/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of plug-ins: for each plug-in interface, the values added to it and the classes
 * annotated {@link QuartetExtendedPluginValue} or {@link QuartetPluginValue} for it, found on the
 * class path under {@code com}.
 */
public class Registry {
	private static final Registry REGISTRY = new Registry();

	private final Map<Class<?>, Plugin<?>> plugins = new HashMap<>();
	private boolean scanned = false;

	public static Registry getRegistry() {
		return REGISTRY;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> Plugin<T> getPlugin(Class<T> intf) {
		if (!scanned) {
			scanned = true;
			scan();
		}
		return (Plugin<T>) plugins.computeIfAbsent(intf, Plugin::new);
	}

	private void scan() {
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(QuartetExtendedPluginValue.class));
		scanner.addIncludeFilter(new AnnotationTypeFilter(QuartetPluginValue.class));
		for (BeanDefinition definition : scanner.findCandidateComponents("com")) {
			try {
				Class<?> type = Class.forName(definition.getBeanClassName());
				QuartetExtendedPluginValue extended = type.getAnnotation(QuartetExtendedPluginValue.class);
				if (extended != null) {
					plugins.computeIfAbsent(extended.intf(), Plugin::new).classes.put(extended.key(), type);
				} else {
					Plugin<?> plugin = plugins.computeIfAbsent(type.getAnnotation(QuartetPluginValue.class).intf(), Plugin::new);
					plugin.addValue(type.getConstructor().newInstance());
				}
			} catch (ReflectiveOperationException e) {
				throw new QuartetRuntimeException("Cannot load plug-in value " + definition.getBeanClassName(), e);
			}
		}
	}

	/** @return the value of {@code getType()} when the object has one, else its class name */
	static String typeOf(Object value) {
		try {
			return String.valueOf(value.getClass().getMethod("getType").invoke(value));
		} catch (ReflectiveOperationException e) {
			return value.getClass().getName();
		}
	}

	/** The values of one plug-in interface, by key. */
	public static class Plugin<T> {
		private final Class<T> intf;
		private final Map<String, Object> values = new ConcurrentHashMap<>();
		private final Map<String, Class<?>> classes = new ConcurrentHashMap<>();
		private final Map<String, Map<String, Object>> injections = new ConcurrentHashMap<>();

		Plugin(Class<T> intf) {
			this.intf = intf;
		}

		/** Adds a value under its type (see {@link Registry#typeOf(Object)}). */
		public void add(T value) {
			addValue(value);
		}

		void addValue(Object value) {
			values.put(typeOf(value), value);
		}

		/** @return the keys of the added values and of the annotated classes */
		public Set<String> keys() {
			Set<String> keys = new java.util.TreeSet<>(values.keySet());
			keys.addAll(classes.keySet());
			return keys;
		}

		/**
		 * Sets a property on every value that this plug-in creates under the key from then on:
		 * {@code set<Property>(value)} is called right after the value is created (a null value
		 * ends the injection).
		 */
		public void inject(String key, String property, Object value) {
			injections.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).compute(property, (p, old) -> value);
		}

		/**
		 * @return the value added under the key, else a new instance of the class annotated with
		 *         the key, built with the constructor that takes these arguments and then injected
		 */
		public T valueOf(String key, Object... args) {
			Object added = values.get(key);
			if (added != null) {
				return intf.cast(added);
			}
			Class<?> type = classes.get(key);
			if (type == null) {
				throw new QuartetRuntimeException("No value of plug-in " + intf.getSimpleName() + " under the key " + key);
			}
			try {
				Object created = constructorFor(type, args).newInstance(args);
				for (Map.Entry<String, Object> injection : injections.getOrDefault(key, Map.of()).entrySet()) {
					setterFor(type, injection.getKey(), injection.getValue()).invoke(created, injection.getValue());
				}
				return intf.cast(created);
			} catch (ReflectiveOperationException e) {
				throw new QuartetRuntimeException("Cannot create the plug-in value " + key + " of " + intf.getSimpleName(), e);
			}
		}

		private static Constructor<?> constructorFor(Class<?> type, Object[] args) throws NoSuchMethodException {
			for (Constructor<?> constructor : type.getConstructors()) {
				if (accepts(constructor.getParameterTypes(), args)) {
					return constructor;
				}
			}
			throw new NoSuchMethodException("No constructor of " + type.getName() + " takes " + args.length + " such arguments");
		}

		private static Method setterFor(Class<?> type, String property, Object value) throws NoSuchMethodException {
			String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
			for (Method method : type.getMethods()) {
				if (method.getName().equals(name) && accepts(method.getParameterTypes(), new Object[] { value })) {
					return method;
				}
			}
			throw new NoSuchMethodException(type.getName() + "." + name);
		}

		private static boolean accepts(Class<?>[] types, Object[] args) {
			if (types.length != args.length) {
				return false;
			}
			for (int i = 0; i < types.length; i++) {
				if (args[i] != null && !types[i].isInstance(args[i])) {
					return false;
				}
			}
			return true;
		}
	}
}
