package com.selsaren.repository.rs;

import com.selsaren.fwk.services.ServiceException;
import com.selsaren.repository.dto.CoordinatesDto;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Both lookups share one path: GET takes a single set of coordinates from the query string, POST
 * takes a list from the request body.
 */
@Produces("application/json")
public interface IRepositoryCacheRestService {

	public final static String NAMESPACE = "parameterValues";

	/**
	 * Gets the {@link IRepositoryResult} result for this input {@link ICoordinates}. 
	 * If not present in repository, returns an empty response. 
	 * 
	 * @param pivot
	 * @param parameter
	 * @return
	 * @throws ServiceException
	 */
	@GET
	@Path("/{pivot : .+}/{parameterId : .+}")
	public Response get(
			@PathParam(value = "pivot") String pivot, 
			@PathParam(value = "parameterId") String parameter) throws ServiceException;
	
	/**
	 * Gets list of {@link IRepositoryResult} for this input list of {@link ICoordinates}.
	 * The position in input is the same as the one in the output list, each parameter MUST
	 * be considered optional.
	 * 
	 * @param pivot
	 * @param parameter
	 * @param coordinates
	 * @return
	 * @throws ServiceException
	 */
	@POST
	@Path("/{pivot : .+}/{parameterId : .+}")
	public Response get(
			@PathParam(value = "pivot") String pivot, 
			@PathParam(value = "parameterId") String parameter, 
			List<CoordinatesDto> coordinates) throws ServiceException;
}
