package com.selsaren.example;

import com.quartetfs.fwk.Registry;
import com.quartetfs.pivot.mdx.statement.IFunction;
import com.selsaren.repository.impl.RepositoryDaemon;

import java.util.Set;
import java.util.logging.Logger;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the extension's Spring context as the engine does, preloads {@code fx} into the cache and
 * serves until stopped.
 */
public class ExampleMain {
	private static final Logger LOGGER = Logger.getLogger(ExampleMain.class.getName());

	public static void main(String[] args) throws InterruptedException {
		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class);
		context.registerShutdownHook();
		preload(context);
		LOGGER.info("Serving until stopped");
		Thread.currentThread().join();
	}

	/** Has the context's daemon preload {@code fx} and logs the function plug-in's keys. */
	public static void preload(ApplicationContext context) {
		context.getBean(RepositoryDaemon.class).preloadCache(Set.of("fx"));
		LOGGER.info("Preloaded fx; functions in the function plug-in: " + Registry.getRegistry().getPlugin(IFunction.class).keys());
	}
}
