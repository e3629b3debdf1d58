package com.selsaren.repository.rs;

import com.selsaren.fwk.services.ServiceException;
import com.quartetfs.fwk.serialization.SerializerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * JAX-RS resource for parameters. The constants here are both path segments and query parameter
 * names, so renaming one changes the HTTP contract clients rely on. Under the JAX-RS default,
 * {parameter} matches a single path segment, so a parameter name containing "/" cannot be
 * addressed. GET /{parameter}, /{parameter}/all and /{parameter}/effective differ only by their
 * last segment: the first returns committed values with an update timestamp, the second adds
 * pending ones, and the third ignores amendments. History returns pending and deleted values as
 * well. In putParameter, the query parameter that is present selects the action. Prepare writes
 * pending values that a later commit or cancel must resolve. Execute, or no flag at all, performs
 * a plain put. The from and to bounds arrive as raw strings.
 */
public interface IRepositoryRestService {

    /** Root namespace */
    String NAMESPACE = "parameters";

    /** Get point values version of latest commit and amendments */
    String ALL = "all";

    /** Get effective values version of latest commit (ignoring amendments) */
    String EFFECTIVE = "effective";

    /** Get history of values for a single parameter */
    String HISTORY = "history";

    /** Name of the "from" query parameter */
    String FROM_PARAM = "from";

    /** Name of the "to" query parameter */
    String TO_PARAM = "to";

    /** Name of the "query" query parameter */
    String QUERY_ACTION = "query";

    /** This is equivalent to the {@code putParameter} method */
    String EXECUTE_ACTION = "execute";

    /** This will perform a {@link #putParameter(String, String, String, String, String, String)}, with the expectation that
     * it will be followed by a {@link #COMMIT_ACTION commit} or {@link #CANCEL_ACTION cancel} action (on the same
     * Point Values, or with overlap between them).
     */
    String PREPARE_ACTION = "prepare";

    /** Persist pending values
     * @see #PREPARE_ACTION
     */
    String COMMIT_ACTION = "commit";

    /** Remove pending values
     * @see #PREPARE_ACTION
     */
    String CANCEL_ACTION = "cancel";

    /** Name of the amendment query parameter */
    String AMEND_ACTION = "amend";

    /**
     * Simple GET request to fetch all the Parameters Names.
     * @return Json String with the list of Parameter Name
     */
    @GET
    Response getParameters();

    /**
     * GET request to fetch all the Point Values associated to a given parameter
     * in a given date period.
     * @return Json String with all the Points Values of a Parameter and the update timestamp
     *         that will be used for the next GET request to get value updates
     * @throws ServiceException in case of error
     */
    @GET
    @Path("/{parameter}")
    Response getParameter(
            @PathParam("parameter") final String param,
            @QueryParam(FROM_PARAM) String from,
            @QueryParam(TO_PARAM) String to) throws ServiceException;

    /**
     * GET request to fetch all the Point Values associated to a given parameter,
     * even the Pending Point Values, in a given date period.
     * @return Json String with all the Points Values of a Parameter
     * @throws ServiceException in case of error
     */
    @GET
    @Path("/{parameter}/" + ALL)
    Response getParameterWithPending(
            @PathParam("parameter") final String param,
            @QueryParam(FROM_PARAM) String from,
            @QueryParam(TO_PARAM) String to) throws ServiceException;

    /**
     * GET request to fetch all the effective Point Values associated to a given parameter
     * in a given date period.
     * @return Json String with all the Points Values of a Parameter
     * @throws ServiceException in case of error
     */
    @GET
    @Path("/{parameter}/" + EFFECTIVE)
    Response getEffectiveParameter(
            @PathParam("parameter") final String parameter,
            @QueryParam(FROM_PARAM) String from,
            @QueryParam(TO_PARAM) String to) throws ServiceException;

    /**
     * GET request to fetch the history of Point Values associated to a given parameter,
     * even the Pending and the deleted ones.
     * @return Json String with all the Points Values of a Parameter
     * @throws ServiceException in case of error
     */
    @GET
    @Path("/{parameter}/" + HISTORY)
    Response getHistory(
            @PathParam("parameter") final String param) throws ServiceException;

    /**
     * POST request to execute an action, selected by the given query parameters.
     * @param body optional, extra parameter to give some additional  details about the Action
     * @return a Json Response with the Actions Parameters and the Update Timestamp
     * @throws ServiceException in case of error
     * @throws SerializerException in case of error of data type conversion.
     */
    @POST
    Response executeAction(
            final String body,
            @QueryParam(QUERY_ACTION) final String query,
            @QueryParam(EFFECTIVE) final String effective,
            @QueryParam(ALL) final String all,
            @QueryParam(AMEND_ACTION) final String amendments) throws ServiceException, SerializerException;

    /**
     * PUT request to modify the content of a given Parameter.
     * The kind of Action to execute is selected by the query parameters:
     *  - execute or none: Perform a putParameter
     *  - prepare: Perform a putParameter with a pending Audit
     *  - commit: Commit the Pending Audit with the given id
     *  - cancel: Cancel the Pending Audit with the given id
     * @param param sub-path name representing the Parameter involved in the Action
     * @param body Json String representing an IParameterUpdate object.
     * @return a Json Response with the Actions Parameters and the Update Timestamp
     * @throws ServiceException in case of error
     * @throws SerializerException in case of error of data type conversion
     */
    @PUT
    @Path("/{parameter}")
    Response putParameter(
            @PathParam("parameter") final String param,
            final String body,
            @QueryParam(EXECUTE_ACTION) final String execute,
            @QueryParam(PREPARE_ACTION) final String prepare,
            @QueryParam(COMMIT_ACTION) final String commit,
            @QueryParam(CANCEL_ACTION) final String cancel) throws ServiceException, SerializerException;

}
