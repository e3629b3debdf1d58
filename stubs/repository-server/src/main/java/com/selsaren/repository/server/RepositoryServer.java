/* Stand-in for the remote repository server: starts it on this machine. */
package com.selsaren.repository.server;

import com.selsaren.repository.rs.IRepositoryRestService;
import com.selsaren.repository.rs.RepositoryRestServices;
import com.selsaren.rest.urls.impl.UrlBuilder;

import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;

/**
 * Publishes an empty {@link InMemoryRepositoryRestService} with CXF at
 * {@code http://127.0.0.1:{port}/repository/rest/v3/parameters}. Requests without an
 * Authorization header are answered 401.
 */
public class RepositoryServer implements AutoCloseable {
	/** The path of the parameters resource */
	public static final String PATH = new UrlBuilder().withPrefix(RepositoryRestServices.NAMESPACE).asRestUrl()
			.withVersion(RepositoryRestServices.LATEST_VERSION).addPath(IRepositoryRestService.NAMESPACE).build();

	/** The server's own bus, whose shutdown stops it */
	protected final Bus bus = BusFactory.newInstance().createBus();
	protected final int port;

	protected RepositoryServer(int port) {
		this.port = port;
		// Not the default bus: clients in the same JVM keep to theirs
		BusFactory.clearDefaultBusForAnyThread(bus);
		final JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
		factory.setBus(bus);
		factory.setAddress("http://127.0.0.1:" + port + PATH);
		factory.setServiceBean(new InMemoryRepositoryRestService());
		factory.setProvider((ContainerRequestFilter) request -> {
			if (request.getHeaderString(HttpHeaders.AUTHORIZATION) == null) {
				request.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
			}
		});
		factory.create();
	}

	/**
	 * @param port the port to listen to on 127.0.0.1
	 * @return the started server, holding an empty repository
	 */
	public static RepositoryServer start(int port) {
		return new RepositoryServer(port);
	}

	public int getPort() {
		return port;
	}

	/** Stops the server and frees its port. */
	public void stop() {
		bus.shutdown(true);
	}

	@Override
	public void close() {
		stop();
	}

	/** @param args the port */
	public static void main(String[] args) {
		final int port = Integer.parseInt(args[0]);
		start(port);
		System.out.println("Repository server stand-in ready at http://127.0.0.1:" + port + PATH);
	}
}
