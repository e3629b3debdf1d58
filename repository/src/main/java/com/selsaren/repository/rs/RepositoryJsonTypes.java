/*
 * Builds, once at class load, Jackson type descriptors for generic payloads, so JSON can be read
 * into typed lists and parameterized DTOs that erasure would otherwise reduce to raw types. Every
 * descriptor comes from the type factory of the shared JacksonSerializer object mapper. Request
 * and update types bind KeyDto as the first type argument, and each list type wraps an element
 * type built earlier in the same static block.
 */
package com.selsaren.repository.rs;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.repository.dto.ParameterUpdateDto;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.repository.dto.PointValueQueryDto;
import com.selsaren.repository.dto.PointValueUpdatesDto;
import com.selsaren.repository.dto.UpdateRequestDto;
import com.selsaren.repository.persistence.IUpdateRequest;

import java.util.ArrayList;

public class RepositoryJsonTypes {

    public static final JavaType NAMES;
    public static final JavaType POINT_VALUES;
    public static final JavaType QUERIES;

    /** A {@link IUpdateRequest} from a point value key to a point value */
    public static final JavaType POINT_VALUE_REQUEST;

    /**
     * ArrayList whose elements are POINT_VALUE_REQUEST, so each element keeps its KeyDto and
     * PointValueDto type arguments.
     */
    public static final JavaType POINT_VALUE_REQUESTS;

    /** A {@link IUpdateRequest} from a point value key to a point value key */
    public static final JavaType KEY_REQUEST;

    public static final JavaType KEY_REQUESTS;

    /**
     * ParameterUpdateDto with type arguments KeyDto and PointValueDto; KEY_PARAMETER_UPDATE below
     * binds KeyDto twice.
     */
    public static final JavaType VALUE_PARAMETER_UPDATE;
    public static final JavaType KEY_PARAMETER_UPDATE;

    /** List of Point Values Updates */
    public static final JavaType POINT_VALUES_UPDATES;

    private RepositoryJsonTypes() {}

    static {
        // Order matters: POINT_VALUE_REQUESTS and KEY_REQUESTS read POINT_VALUE_REQUEST and
        // KEY_REQUEST, so those must be assigned first.
        TypeFactory factory = JacksonSerializer.getObjectMapper().getTypeFactory();
        NAMES = factory.constructCollectionType(ArrayList.class, String.class);
        POINT_VALUES = factory.constructCollectionType(ArrayList.class, PointValueDto.class);
        POINT_VALUES_UPDATES = factory.constructCollectionType(ArrayList.class, PointValueUpdatesDto.class);
        QUERIES = factory.constructCollectionType(ArrayList.class, PointValueQueryDto.class);
        // UpdateRequestDto is the concrete class, and IUpdateRequest is the type whose two
        // parameters receive KeyDto and PointValueDto.
        POINT_VALUE_REQUEST = factory.constructParametrizedType(
                UpdateRequestDto.class,
                IUpdateRequest.class,
                PointValueDto.KeyDto.class, PointValueDto.class);
        POINT_VALUE_REQUESTS = factory.constructCollectionLikeType(ArrayList.class, POINT_VALUE_REQUEST);
        KEY_REQUEST = factory.constructParametrizedType(
                UpdateRequestDto.class,
                IUpdateRequest.class,
                PointValueDto.KeyDto.class, PointValueDto.KeyDto.class);
        KEY_REQUESTS = factory.constructCollectionLikeType(ArrayList.class, KEY_REQUEST);
        VALUE_PARAMETER_UPDATE = factory.constructParametrizedType(
                ParameterUpdateDto.class,
                ParameterUpdateDto.class,
                PointValueDto.KeyDto.class, PointValueDto.class);
        KEY_PARAMETER_UPDATE = factory.constructParametrizedType(
                ParameterUpdateDto.class,
                ParameterUpdateDto.class,
                PointValueDto.KeyDto.class, PointValueDto.KeyDto.class);
    }

}
