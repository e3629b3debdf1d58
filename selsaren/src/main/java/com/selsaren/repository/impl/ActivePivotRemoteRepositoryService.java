/*
 * Implements the repository service by forwarding each call over HTTP as JSON to a remote
 * repository endpoint. The constructor builds one base URL and wraps it in a JsonRestService. Each
 * method then chooses a path and query flags, sends a GET, POST or PUT, and decodes the reply
 * through RepositoryJsonTypes or ParameterDto. Inputs are copied into DTOs and turned into JSON
 * bodies by createEntity, and reply decoding failures surface as QuartetRuntimeException. Listener
 * registration does nothing and getDaemon throws.
 */
package com.selsaren.repository.impl;

import com.selsaren.fwk.recycling.IResourcePool;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.repository.IPointValueUpdates;
import com.selsaren.repository.IRepositoryService;
import com.selsaren.repository.IRespositoryServiceDaemon;
import com.selsaren.repository.dto.ParameterDto;
import com.selsaren.repository.dto.ParameterUpdateDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.dto.PointValueQueryDto;
import com.selsaren.repository.dto.UpdateRequestDto;
import com.selsaren.repository.params.IParameter;
import com.selsaren.repository.params.IParameterChangeListener;
import com.selsaren.repository.params.IParameterUpdate;
import com.selsaren.repository.persistence.IUpdateRequest;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.repository.persistence.model.IPointValueQuery;
import com.selsaren.repository.rs.IRepositoryRestService;
import com.selsaren.repository.rs.RepositoryJsonTypes;
import com.selsaren.repository.rs.RepositoryRestServices;
import com.selsaren.rest.services.IRestRequest;
import com.selsaren.rest.services.IRestService;
import com.selsaren.rest.services.impl.JsonRestService;
import com.selsaren.rest.urls.impl.UrlBuilder;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.serialization.SerializerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

/**
 * The implementation of {@link IRepositoryService} to use remote repository services
 */
public class ActivePivotRemoteRepositoryService implements IRepositoryService {

	/** Logger */
	protected final static Logger logger = Logger.getLogger(ActivePivotRemoteRepositoryService.class.getName());

	/** The remote service abstraction */
	protected final IRestService remoteService;

	/**
	 * Constructor.
	 *
	 * @param baseUrl The URL to the host server
	 * @param clientFactory a resource pool for JAX-RS client objects
	 */
	public ActivePivotRemoteRepositoryService(String baseUrl, IResourcePool<Client> clientFactory) {
		// The base URL is the host, then the repository REST prefix and latest version, then the
		// repository namespace; every request path is appended to it.
		final String fullUrl = new UrlBuilder()
				.withHost(baseUrl)
				.withPrefix(RepositoryRestServices.NAMESPACE)
				.asRestUrl()
				.withVersion(RepositoryRestServices.LATEST_VERSION)
				.addPath(IRepositoryRestService.NAMESPACE)
				.build();
		this.remoteService = new JsonRestService(fullUrl, clientFactory);
	}

	@Override
	public List<String> getParameters() {
		try {
			// A GET on the "/" path is decoded as the list of parameter names.
			return this.remoteService
					.path("/")
					.get()
					.as(RepositoryJsonTypes.NAMES);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Cannot read parameter names", se);
		}
	}

	@Override
	public IParameter getParameter(String parameter, boolean all) {
		// A null name fails with NullPointerException before any request is built.
		Objects.requireNonNull(parameter, "No parameter provided");

		// When all is set, the flag is sent twice: once as an extra path segment and once as a
		// query parameter.
		final IRestRequest request = all ?  this.remoteService.path(parameter, IRepositoryRestService.ALL) : this.remoteService.path(parameter);
		if (all) {
			request.queryParam(IRepositoryRestService.ALL);
		}

		try {
			return request
					.get()
					.as(ParameterDto.class);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read definition of parameter " + parameter, se);
		}
	}

	@Override
	public IParameter getEffectiveParameter(String parameter) {
		Objects.requireNonNull(parameter, "No parameter provided");

		try {
			// The effective path segment is what sets this call apart from getParameter.
			return this.remoteService
					.path(parameter, IRepositoryRestService.EFFECTIVE)
					.get()
					.as(ParameterDto.class);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read effective values for parameter " + parameter, se);
		}
	}

	@Override
	public List<IPointValueUpdates> getChanges(List<? extends IPointValueQuery> queries, boolean all) {
		Objects.requireNonNull(queries, "No queries provided");
		// An empty list is rejected locally, so no request is posted without queries.
		if(queries.isEmpty()) {
			throw new IllegalArgumentException("Empty list of queries provided");
		}

		final List<PointValueQueryDto> dtos = new ArrayList<>(queries.size());
		for (IPointValueQuery query : queries) {
			// Each query is copied into a PointValueQueryDto, so the serializer always receives
			// DTOs whatever implementation the caller passed.
			dtos.add(new PointValueQueryDto(query));
		}

		// The POST carries the query action flag; when all is set, a second flag is added to the
		// same request object before it is sent.
		final IRestRequest request = this.remoteService.path("/").queryParam(IRepositoryRestService.QUERY_ACTION);
		if (all) {
			request.queryParam(IRepositoryRestService.ALL);
		}

		try {
			return request
					.post(createEntity(dtos))
					.as(RepositoryJsonTypes.POINT_VALUES_UPDATES);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read changes on parameters " + queries, se);
		}
	}

	@Override
	public List<IPointValueUpdates> getEffectiveChanges(List<? extends IPointValueQuery> queries) {
		Objects.requireNonNull(queries, "No queries provided");
		if(queries.isEmpty()) {
			throw new IllegalArgumentException("Empty list of queries provided");
		}

		final List<PointValueQueryDto> dtos = new ArrayList<>(queries.size());
		for (IPointValueQuery query : queries) {
			dtos.add(new PointValueQueryDto(query));
		}

		try {
			return this.remoteService
					.path("/")
					.queryParam(IRepositoryRestService.QUERY_ACTION)
					.queryParam(IRepositoryRestService.EFFECTIVE)
					.post(createEntity(dtos))
					.as(RepositoryJsonTypes.POINT_VALUES_UPDATES);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read effective changes on parameters " + queries, se);
		}
	}

	@Override
	public List<IPointValue> getHistory(String parameter) {
		Objects.requireNonNull(parameter, "No parameter provided");

		try {
			// History comes from the parameter's history sub-path and is decoded as a list of
			// point values.
			return this.remoteService
					.path(parameter, IRepositoryRestService.HISTORY)
					.get()
					.as(RepositoryJsonTypes.POINT_VALUES);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read history for parameter " + parameter, se);
		}
	}

	@Override
	public IParameterUpdate<IPointValue.IKey, IPointValue> execute(IParameterUpdate<? extends IPointValue.IKey, ? extends IPointValue> change) {
		Objects.requireNonNull(change, "No change provided");

		// forValues copies the change with full values as PointValueDto. The PUT goes to the
		// parameter's own path with the execute flag.
		ParameterUpdateDto<? extends IPointValue.IKey, PointValueDto> dto = ParameterUpdateDto.forValues(change);

		try {
			return this.remoteService
					.path(change.getParameterName())
					.queryParam(IRepositoryRestService.EXECUTE_ACTION)
					.put(createEntity(dto))
					.as(RepositoryJsonTypes.VALUE_PARAMETER_UPDATE);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read result of change " + change, se);
		}
	}

	@Override
	public IParameterUpdate<IPointValue.IKey, IPointValue.IKey> prepare(IParameterUpdate<? extends IPointValue.IKey, ? extends IPointValue> change) {
		Objects.requireNonNull(change, "No change provided");

		// The body matches execute, but the prepare flag is sent and the reply is decoded as an
		// update whose both sides are keys, the type that commit and cancel accept.
		ParameterUpdateDto<? extends IPointValue.IKey, PointValueDto> dto = ParameterUpdateDto.forValues(change);

		try {
			return this.remoteService
					.path(change.getParameterName())
					.queryParam(IRepositoryRestService.PREPARE_ACTION)
					.put(createEntity(dto))
					.as(RepositoryJsonTypes.KEY_PARAMETER_UPDATE);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read result of prepared change " + change, se);
		}
	}

	@Override
	public List<IPointValue> amend(List<? extends IUpdateRequest<? extends IPointValue.IKey, ? extends IPointValue>> amendments) {
		Objects.requireNonNull(amendments, "No amendments provided");
		if(amendments.isEmpty()) {
			throw new IllegalArgumentException("Empty list of amendments provided");
		}

		final List<UpdateRequestDto<? extends IPointValue.IKey, PointValueDto>> dtos = new ArrayList<>(amendments.size());
		for (IUpdateRequest<? extends IPointValue.IKey, ? extends IPointValue> amendment : amendments) {
			// Each amendment becomes a pair of the old key and the new full value.
			dtos.add(new UpdateRequestDto<>(
					new PointValueDto.KeyDto(amendment.getFrom()),
					new PointValueDto(amendment.getTo())));
		}

		try {
			return this.remoteService
					.path()
					.queryParam(IRepositoryRestService.AMEND_ACTION)
					.post(createEntity(dtos))
					.as(RepositoryJsonTypes.POINT_VALUES);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read amended point values", se);
		}
	}

	@Override
	public IParameterUpdate<IPointValue.IKey, IPointValue> commit(IParameterUpdate<? extends IPointValue.IKey, ? extends IPointValue.IKey> change) {
		Objects.requireNonNull(change, "No change provided");

		// forKeys copies only the keys of the change, since this change holds keys rather than
		// values.
		ParameterUpdateDto<? extends IPointValue.IKey, PointValueDto.KeyDto> dto = ParameterUpdateDto.forKeys(change);

		try {
			return this.remoteService
					.path(change.getParameterName())
					.queryParam(IRepositoryRestService.COMMIT_ACTION)
					.put(createEntity(dto))
					.as(RepositoryJsonTypes.VALUE_PARAMETER_UPDATE);
		} catch (SerializerException se) {
			throw new QuartetRuntimeException("Failed to read result of the commet with " + change, se);
		}
	}

	@Override
	public void cancel(IParameterUpdate<? extends IPointValue.IKey, ? extends IPointValue.IKey> change) {
		Objects.requireNonNull(change, "No change provided");

		ParameterUpdateDto<? extends IPointValue.IKey, PointValueDto.KeyDto> dto = ParameterUpdateDto.forKeys(change);

		// cancel has no result, so the response goes to check instead of being decoded.
		this.remoteService
				.path(change.getParameterName())
				.queryParam(IRepositoryRestService.CANCEL_ACTION)
				.put(createEntity(dto))
				.check();
	}

	/**
	 * @param data The data to serialize into JSON
	 * @return an entity to send data to the back-end
	 */
	public Entity<?> createEntity(Object data) {
		final String jsonValue;
		try {
			// A serialization failure is reported as IllegalArgumentException, unlike reply
			// decoding failures, which become QuartetRuntimeException.
			jsonValue = JacksonSerializer.serialize(data);
		} catch (SerializerException se) {
			throw new IllegalArgumentException("Cannot serialize data into JSON: " + data, se);
		}
		// The JSON string is sent as the request body with the application/json media type.
		return Entity.entity(jsonValue, MediaType.APPLICATION_JSON_TYPE);
	}

	@Override
	public long registerListener(IParameterChangeListener listener) {
		// Listeners are not supported by the remote service
		return 0L;
	}

	@Override
	public void unregisterListener(long listenerId) {
		// Listeners are not supported by the remote service
	}

	@Override
	public IRespositoryServiceDaemon getDaemon() {
		throw new UnsupportedOperationException("No daemon in remote services");
	}
}
