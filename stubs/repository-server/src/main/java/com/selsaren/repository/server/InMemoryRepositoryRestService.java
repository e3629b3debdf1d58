/* Stand-in for the remote repository server: only what the project's client calls. */
package com.selsaren.repository.server;

import com.quartetfs.fwk.serialization.SerializerException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.repository.dto.ParameterDto;
import com.selsaren.repository.dto.ParameterUpdateDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.dto.PointValueDto.KeyDto;
import com.selsaren.repository.dto.PointValueQueryDto;
import com.selsaren.repository.dto.PointValueUpdatesDto;
import com.selsaren.repository.dto.UpdateRequestDto;
import com.selsaren.repository.rs.IRepositoryRestService;
import com.selsaren.repository.rs.RepositoryJsonTypes;
import com.selsaren.snl.dtos.AuditDto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The repository in memory. Every version of every point value is kept; each write is one audit
 * whose id and time only grow, and an audit time is the timestamp of the changes it made. A
 * version is seen in three views: committed (amendments applied), all (committed plus pending)
 * and effective (committed, amendments ignored).
 */
@Path("/")
public class InMemoryRepositoryRestService implements IRepositoryRestService {

	/** The views of the values. */
	protected enum View { COMMITTED, ALL, EFFECTIVE }

	/** One version of a point value. */
	protected static class Version {
		protected final PointValueDto value;
		protected final boolean amendment;
		/** When it was committed, 0 while pending */
		protected long committed;
		/** When an amendment replaced it, 0 if none did */
		protected long amended;

		protected Version(PointValueDto value, boolean amendment) {
			this.value = value;
			this.amendment = amendment;
			this.committed = value.isPending() ? 0 : value.getCreatedAt().getTime();
		}

		/** @return when it entered the view, 0 if it never did */
		protected long enter(View view) {
			return view == View.ALL ? value.getCreatedAt().getTime() : view == View.EFFECTIVE && amendment ? 0 : committed;
		}

		/** @return when it last changed in the view: in all, a commit changes a pending value */
		protected long changed(View view) {
			return view == View.ALL && committed != 0 ? committed : enter(view);
		}

		/** @return when it left the view, 0 if it is still in */
		protected long leave(View view) {
			final long deleted = value.getDeletedAt() == null ? 0 : value.getDeletedAt().getTime();
			return view == View.EFFECTIVE || amended == 0 ? deleted : deleted == 0 ? amended : Math.min(deleted, amended);
		}

		protected boolean in(View view) {
			return enter(view) != 0 && leave(view) == 0;
		}
	}

	/** Versions by parameter, in creation order */
	protected final Map<String, List<Version>> parameters = new LinkedHashMap<>();
	protected final Map<KeyDto, Version> versions = new HashMap<>();
	/** CXF reads a flag without a value ({@code ?prepare}) as null, so flags are looked up here */
	@Context
	protected UriInfo uriInfo;
	/** Last point value or audit id given */
	protected long lastId;
	/** Time of the last audit */
	protected long lastTime;

	@Override
	public synchronized Response getParameters() {
		return ok(new ArrayList<>(parameters.keySet()));
	}

	@Override
	public synchronized Response getParameter(String param, String from, String to) {
		return ok(parameter(param, View.COMMITTED, from, to));
	}

	@Override
	public synchronized Response getParameterWithPending(String param, String from, String to) {
		return ok(parameter(param, View.ALL, from, to));
	}

	@Override
	public synchronized Response getEffectiveParameter(String param, String from, String to) {
		return ok(parameter(param, View.EFFECTIVE, from, to));
	}

	@Override
	public synchronized Response getHistory(String param) {
		return ok(parameters.getOrDefault(param, List.of()).stream().map(v -> v.value).collect(Collectors.toList()));
	}

	@Override
	public synchronized Response executeAction(String body, String query, String effective, String all, String amendments) throws SerializerException {
		if (flag(QUERY_ACTION)) {
			final View view = flag(EFFECTIVE) ? View.EFFECTIVE : flag(ALL) ? View.ALL : View.COMMITTED;
			final List<PointValueUpdatesDto> result = new ArrayList<>();
			for (PointValueQueryDto q : JacksonSerializer.<List<PointValueQueryDto>>deserialize(body, RepositoryJsonTypes.QUERIES)) {
				result.add(changes(q, view));
			}
			return ok(result);
		}
		if (!flag(AMEND_ACTION)) {
			throw bad("Expected ?query or ?amend");
		}
		final List<UpdateRequestDto<KeyDto, PointValueDto>> requests = JacksonSerializer.deserialize(body, RepositoryJsonTypes.POINT_VALUE_REQUESTS);
		final List<Version> from = new ArrayList<>();
		requests.forEach(r -> from.add(find(r.getFrom(), false)));
		final AuditDto audit = audit();
		final List<PointValueDto> result = new ArrayList<>();
		for (int i = 0; i < requests.size(); i++) {
			final PointValueDto old = from.get(i).value;
			retire(old, audit, true);
			result.add(add(old.getName(), requests.get(i).getTo(), old.getId(), audit, false, true).value);
		}
		return ok(result);
	}

	@Override
	public synchronized Response putParameter(String param, String body, String execute, String prepare, String commit, String cancel) throws SerializerException {
		final boolean pending = flag(PREPARE_ACTION);
		if (pending || flag(EXECUTE_ACTION) || !flag(COMMIT_ACTION) && !flag(CANCEL_ACTION)) {
			final ParameterUpdateDto<KeyDto, PointValueDto> update = JacksonSerializer.deserialize(body, RepositoryJsonTypes.VALUE_PARAMETER_UPDATE);
			final List<Version> from = find(update.getUpdates(), UpdateRequestDto::getFrom, false);
			final List<Version> deleted = find(update.getDeletions(), k -> k, false);
			final AuditDto audit = audit();
			final ParameterUpdateDto<KeyDto, Object> result = new ParameterUpdateDto<>(param, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
			for (PointValueDto value : orEmpty(update.getAdditions())) {
				final PointValueDto added = add(param, value, 0, audit, pending, false).value;
				result.getAdditions().add(pending ? added.getKey() : added);
			}
			for (int i = 0; i < from.size(); i++) {
				final PointValueDto old = from.get(i).value;
				if (!pending) {
					retire(old, audit, false);
				}
				final PointValueDto added = add(param, update.getUpdates().get(i).getTo(), old.getId(), audit, pending, false).value;
				result.getUpdates().add(new UpdateRequestDto<>(old.getKey(), pending ? added.getKey() : added));
			}
			for (Version v : deleted) {
				if (!pending) {
					retire(v.value, audit, false);
				}
				result.getDeletions().add(v.value.getKey());
			}
			return ok(result);
		}
		final ParameterUpdateDto<KeyDto, KeyDto> update = JacksonSerializer.deserialize(body, RepositoryJsonTypes.KEY_PARAMETER_UPDATE);
		final List<Version> added = find(update.getAdditions(), k -> k, true);
		final List<Version> from = find(update.getUpdates(), UpdateRequestDto::getFrom, false);
		final List<Version> to = find(update.getUpdates(), UpdateRequestDto::getTo, true);
		final List<Version> deleted = find(update.getDeletions(), k -> k, false);
		final AuditDto audit = audit();
		if (flag(CANCEL_ACTION)) {
			added.forEach(v -> v.value.setDeletedAt(audit));
			to.forEach(v -> v.value.setDeletedAt(audit));
			return ok(update);
		}
		from.forEach(v -> retire(v.value, audit, false));
		deleted.forEach(v -> retire(v.value, audit, false));
		final ParameterUpdateDto<KeyDto, PointValueDto> result = new ParameterUpdateDto<>(param, new ArrayList<>(), new ArrayList<>(), update.getDeletions());
		for (Version v : added) {
			result.getAdditions().add(commit(v, audit));
		}
		for (int i = 0; i < to.size(); i++) {
			result.getUpdates().add(new UpdateRequestDto<>(from.get(i).value.getKey(), commit(to.get(i), audit)));
		}
		return ok(result);
	}

	/** Commits a pending version. */
	protected static PointValueDto commit(Version v, AuditDto audit) {
		v.committed = audit.getTime();
		return v.value.setPending(false);
	}

	/** @return the values of the parameter in the view whose validity meets [from, to], null for an unknown parameter */
	protected ParameterDto parameter(String name, View view, String from, String to) {
		final List<Version> all = parameters.get(name);
		if (all == null) {
			return null;
		}
		final List<PointValueDto> values = new ArrayList<>();
		for (Version v : all) {
			final PointValueDto value = v.value;
			if (v.in(view) && (from == null || value.getExpiration() == null || value.getExpiration() > Long.parseLong(from))
					&& (to == null || value.getActivation() == null || value.getActivation() <= Long.parseLong(to))) {
				values.add(value);
			}
		}
		return new ParameterDto(name, values);
	}

	/**
	 * @return the values in the view that changed after the query's from-bound, those that were in it
	 *         then and have left it since with no value in it now at their coordinates (the cache keys
	 *         its rows by coordinates, so an update in place is no deletion), and the time of the last audit
	 */
	protected PointValueUpdatesDto changes(PointValueQueryDto query, View view) {
		final long from = query.getPeriod() != null && query.getPeriod().hasFromTime() ? query.getPeriod().getFromTime() : Long.MIN_VALUE;
		final List<Version> added = new ArrayList<>();
		final List<Version> deleted = new ArrayList<>();
		final List<Version> all = parameters.getOrDefault(query.getParameter(), List.of());
		for (Version v : all) {
			final long enter = v.enter(view);
			final long leave = v.leave(view);
			if (enter != 0 && leave == 0 && v.changed(view) > from) {
				added.add(v);
			} else if (enter != 0 && enter <= from && leave > from) {
				deleted.add(v);
			}
		}
		deleted.removeIf(d -> all.stream().anyMatch(v -> v.in(view) && v.value.getCoordinates().equals(d.value.getCoordinates())));
		return new PointValueUpdatesDto(lastTime, sorted(added, v -> v.changed(view)), sorted(deleted, v -> v.leave(view)));
	}

	protected static List<PointValueDto> sorted(List<Version> versions, ToLongFunction<Version> time) {
		return versions.stream().sorted(Comparator.comparingLong(time)).map(v -> v.value).collect(Collectors.toList());
	}

	/** @return a new audit, later than every other */
	protected AuditDto audit() {
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		return new AuditDto(++lastId, lastTime);
	}

	/** Stores a new version of the value, under a new point value id if id is 0. */
	protected Version add(String name, PointValueDto value, long id, AuditDto audit, boolean pending, boolean amendment) {
		final Version v = new Version(new PointValueDto(id == 0 ? ++lastId : id, name, value.getCoordinates(), value.getValue(),
				value.getActivation(), value.getExpiration(), pending, audit, null, value.getProperties()), amendment);
		parameters.computeIfAbsent(name, n -> new ArrayList<>()).add(v);
		versions.put(v.value.getKey(), v);
		return v;
	}

	/** Amends, or else deletes, the committed versions of the point value that are still current. */
	protected void retire(PointValueDto value, AuditDto audit, boolean amend) {
		for (Version v : parameters.get(value.getName())) {
			if (v.value.getId() == value.getId() && v.committed != 0 && v.value.getDeletedAt() == null) {
				if (!amend) {
					v.value.setDeletedAt(audit);
				} else if (v.amended == 0) {
					v.amended = audit.getTime();
				}
			}
		}
	}

	protected <E> List<Version> find(List<E> elements, Function<E, KeyDto> key, boolean pending) {
		final List<Version> found = new ArrayList<>();
		orEmpty(elements).forEach(e -> found.add(find(key.apply(e), pending)));
		return found;
	}

	/** @return the version of the key: pending, or else committed and not deleted */
	protected Version find(KeyDto key, boolean pending) {
		final Version v = versions.get(key);
		if (v == null || v.value.getDeletedAt() != null || v.value.isPending() != pending) {
			throw bad("No " + (pending ? "pending" : "current") + " point value " + key);
		}
		return v;
	}

	/** @return whether the request has this query parameter, with or without a value */
	protected boolean flag(String name) {
		return uriInfo.getQueryParameters().containsKey(name);
	}

	protected static <E> List<E> orEmpty(List<E> list) {
		return list == null ? List.of() : list;
	}

	protected static WebApplicationException bad(String message) {
		return new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN_TYPE).entity(message).build());
	}

	protected static Response ok(Object body) {
		try {
			return Response.ok(JacksonSerializer.serialize(body), MediaType.APPLICATION_JSON_TYPE).build();
		} catch (SerializerException e) {
			throw new InternalServerErrorException(e);
		}
	}
}
