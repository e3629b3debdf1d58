/*
 * Holds coordinates as a level-to-member map. Equality, hashing and text form are delegated to
 * CoordinatesUtil, which walks the levels returned by getLevels and reads each member through
 * getMember. Equality and hash therefore depend only on the map's entries, not on which
 * ICoordinates implementation holds them.
 */
package com.selsaren.repository.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.util.CoordinatesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CoordinatesDto implements ICoordinates, Serializable{
    
    private static final long serialVersionUID = 1L;
    
    /** The {@link Map} used to store {@link ICoordinates} information. */
    protected Map<String, String> coordinates;
    
    public CoordinatesDto(){
        // Default empty constructor for deserialization.
    }
    
    /**
     * The given map is stored as is, not copied, so later changes to the caller's map show through
     * this instance.
     */
    public CoordinatesDto(final Map<String, String> coordinates){
        this.coordinates = coordinates;
    }
    
    public Map<String, String> getCoordinates() {
        return coordinates;
    }
    
    /**
     * Returns this so calls can be chained.
     */
    public CoordinatesDto setCoordinates(Map<String, String> coordinates) {
        this.coordinates = coordinates;
        return this;
    }
    
    @Override
    public String toString() {
        return CoordinatesUtil.toString(this);
    }
    
    @Override
    public int hashCode(){
        return CoordinatesUtil.hashCode(this); 
    }
    
    @Override
    public boolean equals(Object obj){
        // Any ICoordinates implementation can compare equal to this DTO, as long as it has the
        // same levels and members.
        if (!(obj instanceof ICoordinates)) {
            return false;
        }
        return CoordinatesUtil.equals(this, (ICoordinates) obj);
    }
    
    
    @Override
    public String getMember(String level) {
        return coordinates.get(level);
    }
    
    @Override
    @JsonIgnore
    public List<String> getLevels() {
        // A DTO built with the default constructor and never given a map reports no levels instead
        // of failing.
        if(coordinates != null){
            ArrayList<String> res = new ArrayList<String>(coordinates.keySet());
            // Sorting makes the level order independent of the map's iteration order.
            // CoordinatesUtil.equals compares the two level lists first, so two DTOs with the same
            // entries compare equal.
            Collections.sort(res, CoordinatesUtil.STRING_COMPARATOR);
            return res;
        }
        return Collections.emptyList();
    }
}
