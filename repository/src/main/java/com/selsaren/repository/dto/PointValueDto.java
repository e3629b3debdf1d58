package com.selsaren.repository.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.selsaren.repository.coordinates.util.CoordinatesUtil;
import com.selsaren.repository.persistence.model.IPointValue;
import com.selsaren.snl.dtos.AuditDto;

import java.io.Serializable;
import java.util.Objects;

/**
 * Mutable point value. equals and hashCode use logical identity (name, coordinates, id);
 * equalsValue also compares value, dates, pending flag, audit presence and properties.
 */
public class PointValueDto implements IPointValue, Serializable{
    
    private static final long serialVersionUID = 201602021411L;
    
    /** The final version key. */
    public static class KeyDto implements IPointValue.IKey, Serializable {
        
        private static final long serialVersionUID = 201602021411L;
        
        /**
         * JSON names differ from the field names: "pointValue" and "audit".
         */
        @JsonProperty("pointValue")
        protected long pointValueId;
        
        @JsonProperty("audit")
        protected long auditId;
        
        /**
         * Both ids default to 0.
         */
        public KeyDto() {
            pointValueId = 0L;
            auditId = 0L;
        }
        
        public KeyDto(long pointValueId, long auditId) {
            this.pointValueId = pointValueId;
            this.auditId = auditId;
        }
        
        public KeyDto(IPointValue.IKey key) {
            this.pointValueId = key.getPointValueId();
            this.auditId = key.getAuditId();
        }
        
        @Override
        public long getPointValueId() {
            return pointValueId;
        }
        
        @Override
        public long getAuditId() {
            return auditId;
        }
        
        public KeyDto setPointValueId(long pointValueId) {
            this.pointValueId = pointValueId;
            return this;
        }
        
        public KeyDto setAuditId(long auditId) {
            this.auditId = auditId;
            return this;
        }
        
        @Override
        public String toString() {
            return KeyDto.toString(this);
        }
        
        /**
         * ToString
         * 
         * @param key The {@link IKey} to stringify
         */
        public static String toString(final IPointValue.IKey key) {
            return key.getClass().getSimpleName() +
                    "{pointValue=" + key.getPointValueId() +
                    ", audit=" + key.getAuditId() +
                    '}';
        }
        
        /**
         * Equals check, fast fails on the {@link IKey} type.
         */
        @Override
        public boolean equals(Object o) {
            return KeyDto.equals(this, o);
        }
        
        /**
         * Equals check, fast fails on the {@link IKey} type.
         * @param key The {@link IKey} to compare
         * @param o The {@link Object}.
         */
        public static boolean equals(final IPointValue.IKey key, Object o) {
            if (key == o) {
                return true;
            }
            // Any IKey implementation compares equal when both ids match.
            if (o == null || o instanceof IPointValue.IKey == false) {
                return false;
            }
            
            IPointValue.IKey keyDto = (IPointValue.IKey) o;
            
            if (key.getPointValueId() != keyDto.getPointValueId()) {
                return false;
            }
            return key.getAuditId() == keyDto.getAuditId();
        }
        
        /**
         * HashCode of an a {@link KeyDto}, uses both key components hashCodes.
         */
        @Override
        public int hashCode() {
            return KeyDto.hashCode(this);
        }
        
        
        /**
         * HashCode, uses both key components hashCodes.
         * @param key The {@link IKey} to generate the hashCode for.
         */
        public static int hashCode(final IKey key){
            // Folds each long into an int the same way as Long.hashCode. Example: pointValueId 5
            // and auditId 7 give 31*5 + 7 = 162.
            int result = (int) (key.getPointValueId() ^ (key.getPointValueId() >>> 32));
            result = 31 * result + (int) (key.getAuditId() ^ (key.getAuditId() >>> 32));
            return result;
        }
        
    }
    
    /** ID of the {@link IPointValue}. */
    protected long id;
    
    /** Name of the {@link IPointValue} */
    protected String name;
    
    /** Coordinates of the {@link IPointValue} */
    @JsonUnwrapped
    protected CoordinatesDto coordinates;
    
    /** Value of the {@link IPointValue} */
    protected double value;
    
    /** Expiration timestamp of the {@link IPointValue} */
    protected Long expiration;
    
    /** Activation timestamp of the {@link IPointValue} */
    protected Long activation;
    
    /** Pending flag of the {@link IPointValue} */
    protected boolean pending;
    
    /** Creation {@link Audit} information. */
    protected AuditDto createdAt;
    
    /** Deletion {@link Audit} information. */
    protected AuditDto deletedAt;
    
    /** Properties applied to this {@link IPointValue} */
    protected String properties;
    
    /**
     * Serialization constructor.
     */
    public PointValueDto() {
        
    }
    
    /**
     * Pending constructor.
     */
    public PointValueDto(String name, CoordinatesDto coordinates, double value){
        // Id 0 and no audits: getKey cannot be used until createdAt is set.
        this(0,name,coordinates,value,null, null, false, null, null, null);
    }
    
    /**
     * Pending constructor.
     */
    public PointValueDto(String name, CoordinatesDto coordinates, double value, Long activation, Long expiration){
        this(0,name,coordinates,value,activation, expiration, false, null, null, null);
    }
    
    /**
     * Constructor for an already persisted {@link IPointValue}.
     */
    public PointValueDto(long id, String name, CoordinatesDto coordinates, double value, Long activation, Long expiration, boolean pending, AuditDto createdAt, AuditDto deletedAt, String properties) {
        this.id = id;
        this.name = name;
        this.coordinates = coordinates;
        this.value = value;
        this.activation = activation;
        this.expiration = expiration;
        this.pending = pending;
        this.createdAt = createdAt;
        this.deletedAt = deletedAt;
        this.properties = properties;
    }
    
    /**
     * Copy constructor.
     */
    public PointValueDto(IPointValue pointValue) {
        // Coordinates are rebuilt through CoordinatesUtil.toDto, so the copy has its own
        // coordinate map.
        this(
                pointValue.getId(),pointValue.getName(), CoordinatesUtil.toDto(pointValue.getCoordinates()), 
                pointValue.getValue(), pointValue.getActivation(), pointValue.getExpiration(), pointValue.isPending(),
                AuditDto.create(pointValue.getCreatedAt()),AuditDto.create(pointValue.getDeletedAt()),
                pointValue.getProperties());
    }
    
    @Override
    public long getId() {
        return this.id;
    }
    
    @Override
    @JsonIgnore
    public KeyDto getKey() {
        // Requires createdAt; the key pairs this id with the creation audit id.
        return new KeyDto(this.id, this.createdAt.getId());
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public Long getExpiration() {
        return expiration;
    }
    
    @Override
    public Long getActivation() {
        return activation;
    }
    
    @Override
    public boolean isPending() {
        return pending;
    }
    
    @Override
    public double getValue() {
        return value;
    }
    
    @Override
    public CoordinatesDto getCoordinates() {
        return coordinates;
    }
    
    @Override
    public AuditDto getCreatedAt() {
        return createdAt;
    }
    
    @Override
    public AuditDto getDeletedAt() {
        return deletedAt;
    }
    
    @Override
    public String getProperties() {
        return properties;
    }
    
    public PointValueDto setId(long id) {
        this.id = id;
        return this;
    }
    
    public PointValueDto setName(String name) {
        this.name = name;
        return this;
    }
    
    public PointValueDto setCoordinates(CoordinatesDto coordinates) {
        this.coordinates = coordinates;
        return this;
    }
    
    public PointValueDto setValue(double value) {
        this.value = value;
        return this;
    }
    
    public PointValueDto setExpiration(Long expiration) {
        this.expiration = expiration;
        return this;
    }
    
    public PointValueDto setPending(boolean pending) {
        this.pending = pending;
        return this;
    }
    
    public PointValueDto setCreatedAt(AuditDto createdAt) {
        this.createdAt = createdAt;
        return this;
    }
    
    public PointValueDto setDeletedAt(AuditDto deletedAt) {
        this.deletedAt = deletedAt;
        return this;
    }
    
    public PointValueDto setActivation(Long activation) {
        this.activation = activation;
        return this;
    }
    
    public PointValueDto setProperties(String properties) {
        this.properties = properties;
        return this;
    }
    
    @Override
    public int hashCode() {
        return PointValueDto.hashCode(this);
    }
    
    @Override
    public boolean equals(Object obj) {
        return PointValueDto.equals(this, obj);
    }
    
    @Override
    public String toString() {
        return PointValueDto.toString(this);
    }
    
    /**
     * Equivalent of {@link Objects#equals(Object)} for {@link IPointValue} logical identity.
     * @param from The {@link IPointValue} to compare
     * @param obj The other {@link IPointValue} to compare with.
     * 
     * @return {@link Boolean#TRUE} iff {@link IPointValue#getName()}, {@link IPointValue#getCoordinates()} and {@link IPointValue#getId()} are identical.
     */
    public static boolean equals(final IPointValue from, Object obj) {
        
        // Value, dates, pending flag, audits and properties are ignored, so two versions of the
        // same point are equal. Accepts any IPointValue implementation.
        if (from == obj) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        if (!(obj instanceof IPointValue)) {
            return false;
        }
        
        IPointValue other = (IPointValue)obj;
        
        if (!Objects.equals(from.getName(), other.getName())) {
            return false;
        }
        
        // Delegates to the coordinates' own equals; for CoordinatesDto this compares levels and
        // members.
        if (!Objects.equals(from.getCoordinates(), other.getCoordinates())) {
            return false;
        }
        
        if (from.getId() != other.getId()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Equivalent of {@link Objects#equals(Object)} for {@link IPointValue} value identity.
     * @param from The {@link IPointValue} to compare
     * @param obj The other {@link IPointValue} to compare with.
     * 
     * @return {@link Boolean#TRUE} iff both {@link IPointValue} have the same logical identity and the same values.
     */
    public static boolean equalsValue(final IPointValue from, Object obj) {
        
        if (!PointValueDto.equals(from, obj)) {
            return false;
        }
        
        // The identity check above has already rejected null and non-IPointValue objects, so this
        // cast cannot fail.
        IPointValue other = (IPointValue)obj;
        
        if (!Objects.equals(from.getActivation(), other.getActivation())) {
            return false;
        }
        
        if (!Objects.equals(from.getExpiration(), other.getExpiration())) {
            return false;
        }
        
        // Plain double comparison: NaN never matches, even against itself, while 0.0 and -0.0
        // match.
        if (from.getValue() != other.getValue()) {
            return false;
        }
        
        if (from.isPending() != other.isPending()) {
            return false;
        }
        
        // Audits are compared by presence only, not by content.
        if ((from.getCreatedAt() == null) != (other.getCreatedAt() == null)) {
            return false;
        }
        
        if ((from.getDeletedAt() == null) != (other.getDeletedAt() == null)) {
            return false;
        }
        
        if (!Objects.equals(from.getProperties(), other.getProperties())) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Computing a {@link IPointValue} hash code.
     * @param pointValue The {@link IPointValue} to hash
     * 
     * @return hash code value for this object
     */
    public static int hashCode(final IPointValue pointValue) {
        // Uses only coordinates and name, a subset of the equals fields, so equal values always
        // hash alike; values differing only by id share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + Objects.hashCode(pointValue.getCoordinates());
        result = prime * result + Objects.hashCode(pointValue.getName());
        return result;
    }
    
    /**
     * ToString
     * 
     * @param obj The {@link IPointValue} to stringify
     */
    public static String toString(final IPointValue obj) {
        // Prints the runtime class name; CoordinatesDto coordinates print as "level:member" pairs.
        return obj.getClass().getSimpleName() + " [id=" + obj.getId() + ", name=" + obj.getName() + ", coordinates=" + obj.getCoordinates() + ", pending=" + obj.isPending() + ", value=" + obj.getValue()
        + ", activation=" + obj.getActivation() + ", expiration=" + obj.getExpiration() + ", createdAt=" + obj.getCreatedAt() + ", deletedAt=" + obj.getDeletedAt() + ", properties=" + obj.getProperties()
        + "]";
    }
}
