/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.server.cfg;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.rest.server.impl.JsonWriterInterceptor;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.apache.cxf.Bus;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Publishes the registered REST services with CXF on the {@code cxf} bus, at
 * {@code http://127.0.0.1:${rest.server.port}{root path}/{service path}}, once the context's
 * beans are built, and stops them when the context closes.
 */
public abstract class ASpringRestServerConfig implements SmartInitializingSingleton, DisposableBean {
	/** Property naming the port of the REST server. */
	public static final String PORT_PROPERTY = "rest.server.port";

	/** Port used when {@link #PORT_PROPERTY} is not set. */
	public static final String DEFAULT_PORT = "8080";

	@Autowired
	protected ApplicationContext context;

	/** The published servers. */
	protected final List<Server> servers = new ArrayList<>();

	/** @return the path every service of this configuration is published under, starting with "/" */
	protected abstract String getRootPath();

	/** Registers the services to publish. */
	protected abstract void registerRESTfulServiceRegistry(RESTfulServiceRegistry registry);

	@Override
	public void afterSingletonsInstantiated() {
		final String root = "http://127.0.0.1:" + this.context.getEnvironment().getProperty(PORT_PROPERTY, DEFAULT_PORT) + getRootPath() + "/";
		registerRESTfulServiceRegistry((service, path) -> {
			final JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
			factory.setBus(this.context.getBean("cxf", Bus.class));
			factory.setAddress(root + path);
			factory.setServiceBean(service);
			factory.setProviders(List.of(new JacksonJsonProvider(JacksonSerializer.getObjectMapper()),
					new JsonWriterInterceptor(), new BadArgumentMapper()));
			this.servers.add(factory.create());
		});
	}

	@Override
	public void destroy() {
		this.servers.forEach(Server::destroy);
		this.servers.clear();
	}

	/** Where the services to publish are registered. */
	@FunctionalInterface
	public interface RESTfulServiceRegistry {
		/** Publishes the JAX-RS resource {@code service} under {@code path}. */
		void addRESTfulService(Object service, String path);
	}

	/** Answers a {@link BadArgumentException} with 400 and its message. */
	protected static class BadArgumentMapper implements ExceptionMapper<BadArgumentException> {
		@Override
		public Response toResponse(BadArgumentException e) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(e.getMessage()).build();
		}
	}
}
