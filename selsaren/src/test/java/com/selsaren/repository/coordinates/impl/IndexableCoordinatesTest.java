/*
 * Checks that CoordinatesDto and IndexableCoordinates compare equal in both directions, and hash
 * alike, when they hold the same levels and members whatever their insertion order. It also checks
 * that a different member or a missing level breaks equality.
 */
package com.selsaren.repository.coordinates.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.selsaren.repository.coordinates.util.CoordinatesUtil;
import com.selsaren.repository.dto.CoordinatesDto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IndexableCoordinatesTest {

	@Test
	void sameLevelsAndMembersAreEqualBothWaysAndHashAlike() {
		Map<String, String> members = new LinkedHashMap<>(CoordinatesUtil.asMap("Currency", "EUR"));
		members.put("Book", "*");
		CoordinatesDto dto = new CoordinatesDto(members);
		IndexableCoordinates indexable = new IndexableCoordinates("Book", "*", "Currency", "EUR");

		assertEquals(dto, indexable);
		assertEquals(indexable, dto);
		assertEquals(dto.hashCode(), indexable.hashCode());
		// The erasure is the same whatever order the level, member pairs are given to the
		// constructor.
		assertEquals(new IndexableCoordinates("Currency", "EUR", "Book", "*").getErasure(), indexable.getErasure());
		assertNotEquals(new IndexableCoordinates("Book", "*", "Currency", "USD"), dto);
		assertNotEquals(new IndexableCoordinates("Currency", "EUR"), dto);
	}
}
