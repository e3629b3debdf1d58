/*
 * Serves repository cache lookups over JSON: the GET handler turns the request's query parameters
 * into one coordinate set, while the POST handler looks up each posted coordinate set in turn.
 * Both pass the path's pivot and parameter to the injected cache service and wrap its results as
 * DTOs. The UriInfo field is injected by the JAX-RS runtime, so the GET handler relies on running
 * inside a request.
 */
package com.selsaren.repository.rs.impl;

import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.repository.IRepositoryCacheService;
import com.selsaren.repository.IRepositoryResult;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.impl.IndexableCoordinates;
import com.selsaren.repository.dto.CoordinatesDto;
import com.selsaren.repository.dto.RepositoryResultDto;
import com.selsaren.repository.rs.IRepositoryCacheRestService;
import com.selsaren.rest.server.impl.JsonWriterInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class RepositoryCacheRestService implements IRepositoryCacheRestService{
	@Context
	protected UriInfo info;

	protected final IRepositoryCacheService repositoryCacheService;
	
	public RepositoryCacheRestService(IRepositoryCacheService repositoryCacheService) {
		super();
		this.repositoryCacheService = repositoryCacheService;
	}

	@Override
	public Response get(String pivot, String parameter) throws ServiceException {
		MultivaluedMap<String, String> queryParams = info.getQueryParameters();
		ICoordinates coordinate = new IndexableCoordinates(asMap(queryParams));
		
		IRepositoryResult result = repositoryCacheService.get(pivot, parameter, coordinate);
		// A missing result still gives a 200 response, with the interceptor's empty response as
		// the body instead of a DTO.
		return Response.ok(result != null ? new RepositoryResultDto(result) : JsonWriterInterceptor.EMPTY_RESPONSE).build();
	}

	@Override
	public Response get(String pivot, String parameter, List<CoordinatesDto> coordinates) throws ServiceException {
		List<IRepositoryResult> result = new ArrayList<>();
		// The output list gets one entry per posted coordinate set, in the same order, so callers
		// can match results by position.
		for(CoordinatesDto coordinate: coordinates) {
			IRepositoryResult value = repositoryCacheService.get(pivot, parameter, coordinate);
			result.add(RepositoryResultDto.convert(value));
		}
		return Response.ok(result).build();
	}
	
	public static Map<String,String> asMap(MultivaluedMap<String, String> queryParams) throws BadArgumentException {
		Map<String, String> result = new HashMap<>();
		for(Map.Entry<String, List<String>> entry : queryParams.entrySet()) {
			String key = entry.getKey();
			List<String> value = entry.getValue();
			// A repeated key such as ?a=1&a=2 gives a list of size two and rejects the whole
			// request, which keeps exactly one value per coordinate key.
			if(value.size() != 1) {
				throw new BadArgumentException(value + "should have size of one");
			}	
			result.put(key, value.get(0));
		}
		return result;
	}
}
