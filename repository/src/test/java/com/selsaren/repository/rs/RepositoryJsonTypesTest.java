/*
 * Tests that the repository's DTOs come back equal after a Jackson round trip through
 * JacksonSerializer. Lists and generic types are read through the JavaType constants of
 * RepositoryJsonTypes. roundTrip serializes a value and deserializes it against the given type.
 * The assertions check equality, the concrete element types and selected fields. A second test
 * checks how CoordinatesUtil locates wildcard levels, and that it rejects an odd-length argument
 * list.
 */
package com.selsaren.repository.rs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JavaType;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.repository.coordinates.util.CoordinatesUtil;
import com.selsaren.repository.dto.CoordinatesDto;
import com.selsaren.repository.dto.ParameterDto;
import com.selsaren.repository.dto.ParameterUpdateDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.dto.PointValueDto.KeyDto;
import com.selsaren.repository.dto.PointValueQueryDto;
import com.selsaren.repository.dto.PointValueUpdatesDto;
import com.selsaren.repository.dto.UpdateRequestDto;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.snl.dtos.AuditDto;
import com.selsaren.snl.dtos.TimePeriodDto;

import gnu.trove.set.hash.TIntHashSet;

import java.util.List;

import org.junit.jupiter.api.Test;

class RepositoryJsonTypesTest {

	/**
	 * The audit id is id + 100, so value(1, ...) gets audit 101, which appears in the serialized
	 * key below.
	 */
	static PointValueDto value(long id, String currency, double value) {
		return new PointValueDto(id, "fx", new CoordinatesDto(CoordinatesUtil.asMap("Currency", currency)), value,
				10L, 20L, false, new AuditDto(id + 100, 1000), null, "p");
	}

	/**
	 * T is inferred from the assignment target; the JavaType only tells Jackson what to build.
	 */
	static <T> T roundTrip(Object value, JavaType type) throws Exception {
		return JacksonSerializer.deserialize(JacksonSerializer.serialize(value), type);
	}

	@Test
	void everyDtoComesBackFromJsonEqual() throws Exception {
		PointValueDto eur = value(1, "EUR", 1.1);
		// usd also carries a deletion audit, so the round trip has to keep that field as well.
		PointValueDto usd = value(2, "USD", 2.2).setDeletedAt(new AuditDto(105, 2000));

		String json = JacksonSerializer.serialize(eur);
		// Coordinates serialize as a plain JSON object that maps each level to its member.
		assertTrue(json.contains("\"coordinates\":{\"Currency\":\"EUR\"}"), json);
		List<IPointValue> values = roundTrip(List.of(eur, usd), RepositoryJsonTypes.POINT_VALUES);
		assertEquals(List.of(eur, usd), values);
		// Both equals and equalsValue must hold for each deserialized element.
		assertTrue(PointValueDto.equalsValue(eur, values.get(0)) && PointValueDto.equalsValue(usd, values.get(1)));
		assertEquals(usd.getDeletedAt(), ((PointValueDto) values.get(1)).getDeletedAt());

		assertEquals(List.of("fx", "rates"), roundTrip(List.of("fx", "rates"), RepositoryJsonTypes.NAMES));

		ParameterDto parameter = JacksonSerializer.deserialize(
				JacksonSerializer.serialize(new ParameterDto("fx", List.of(eur))), ParameterDto.class);
		assertEquals("fx", parameter.getName());
		assertEquals(List.of(eur), parameter.getPointValues());

		// A key serializes as pointValue then audit: value(1, ...) gives point 1 and audit 1 + 100
		// = 101.
		assertEquals("{\"pointValue\":1,\"audit\":101}", JacksonSerializer.serialize(eur.getKey()));

		// Only the lower bound is set, and the checks below confirm that the upper side stays open
		// after the round trip.
		PointValueQueryDto query = new PointValueQueryDto("fx", new TimePeriodDto().from(5L));
		List<PointValueQueryDto> queries = roundTrip(List.of(query), RepositoryJsonTypes.QUERIES);
		assertEquals("fx", queries.get(0).getParameter());
		assertEquals(query.getPeriod(), queries.get(0).getPeriod());
		assertTrue(queries.get(0).getPeriod().hasFromTime() && !queries.get(0).getPeriod().hasToTime());

		UpdateRequestDto<KeyDto, PointValueDto> request = new UpdateRequestDto<>(eur.getKey(), usd);
		List<UpdateRequestDto<KeyDto, PointValueDto>> requests = roundTrip(List.of(request), RepositoryJsonTypes.POINT_VALUE_REQUESTS);
		assertEquals(List.of(request), requests);
		// The generic to side must come back as a PointValueDto.
		assertTrue(requests.get(0).getTo() instanceof PointValueDto);
		UpdateRequestDto<KeyDto, KeyDto> keyRequest = new UpdateRequestDto<>(eur.getKey(), usd.getKey());
		assertEquals(List.of(keyRequest), roundTrip(List.of(keyRequest), RepositoryJsonTypes.KEY_REQUESTS));

		// The update built through forValues is round-tripped with VALUE_PARAMETER_UPDATE, and the
		// one built through forKeys with KEY_PARAMETER_UPDATE.
		ParameterUpdateDto<KeyDto, PointValueDto> update = ParameterUpdateDto.forValues(
				new ParameterUpdateDto<>("fx", List.of(eur), List.of(request), List.of(usd.getKey())));
		assertEquals(update, roundTrip(update, RepositoryJsonTypes.VALUE_PARAMETER_UPDATE));
		ParameterUpdateDto<KeyDto, KeyDto> keys = ParameterUpdateDto.forKeys(
				new ParameterUpdateDto<>("fx", List.of(eur.getKey()), List.of(keyRequest), List.of(usd.getKey())));
		assertEquals(keys, roundTrip(keys, RepositoryJsonTypes.KEY_PARAMETER_UPDATE));

		// The timestamp 7 and both lists must survive, with eur listed as added or updated and usd
		// as deleted.
		List<PointValueUpdatesDto> updates = roundTrip(List.of(new PointValueUpdatesDto(7L, List.of(eur), List.of(usd))),
				RepositoryJsonTypes.POINT_VALUES_UPDATES);
		assertEquals(7L, updates.get(0).getUpdatesTimestamp());
		assertEquals(List.of(eur), updates.get(0).getAddedOrUpdatedPointValues());
		assertEquals(List.of(usd), updates.get(0).getDeletedPointValues());
	}

	@Test
	void coordinatesRules() {
		// asMap takes level, member pairs, and * marks a wildcard member.
		CoordinatesDto coordinates = new CoordinatesDto(CoordinatesUtil.asMap("c", "*", "a", "x", "b", "*"));
		// levels sort as a, b, c: the wildcards stand at 1 and 2
		assertEquals(new TIntHashSet(new int[] { 1, 2 }), CoordinatesUtil.rangeCoordinates(coordinates));
		// An odd number of arguments leaves a level without a member, so it is refused.
		assertThrows(IllegalArgumentException.class, () -> CoordinatesUtil.asMap("a", "x", "b"));
	}
}
