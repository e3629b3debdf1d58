package com.selsaren.repository.coordinates.util;

import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.dto.CoordinatesDto;
import com.quartetfs.fwk.ordering.impl.StringComparator;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility for the {@link ICoordinates} classes.
 *
 * 
 */
public class CoordinatesUtil {
    
    /** {@link StringComparator} global instance for the levels */
    public static final StringComparator STRING_COMPARATOR = new StringComparator();
    
    /**
     * @param from The first {@link ICoordinates} to compare
     * @param to The second {@link ICoordinates} to compare
     * 
     * @return True if both {@link ICoordinates} have the same levels and the same members on each level.
     */
    public static boolean equals(final ICoordinates from, final ICoordinates to) {
        
        // Compares levels first, then members level by level. List equality is order-sensitive, so
        // both sides must list their levels in the same order; CoordinatesDto sorts its levels for
        // this.
        List<String> fromHierarchies = from.getLevels();
        List<String> toHierarchies = to.getLevels();
        
        if(!fromHierarchies.equals(toHierarchies)){ // If the hierarchies are equal, it is enough to compare the coordinates
        	return false;
        }
        
        for (String hierarchy : toHierarchies) {
            String fromCoordinates = from.getMember(hierarchy);
            String toCoordinates = to.getMember(hierarchy);
            // Every level of from must have a non-null member, since it is dereferenced here; a
            // null member on to just yields false.
            if (!fromCoordinates.equals(toCoordinates)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Hash code of a {@link ICoordinates}, built from each level and its member.
     * 
     * @param coordinates The {@link ICoordinates} to get the has from. 
     */
    public static int hashCode(final ICoordinates coordinates){
        
        // Folds each level name, then its member, in getLevels order, so coordinates that are
        // equal by equals() hash alike. Example with one level "a" mapped to "b": 31*1 + 97 = 128,
        // then 31*128 + 98 = 4066.
        final int prime = 31;
        int result = 1;
        
        List<String> hierarchies = coordinates.getLevels();
        // For each hierarchy name/member
        for (String hierarchy : hierarchies) {
            
            String coordinate = coordinates.getMember(hierarchy);
            
            // Computes the hash code
            result = prime * result + hierarchy.hashCode();
            // Members must be non-null here.
            result = prime * result + coordinate.hashCode();
        }
        
        return result;
    }
    
    /**
     * Renders "level:member" pairs joined by ", " in getLevels order, e.g. "a:x, b:y". No levels
     * gives an empty string; a null member prints as "null".
     */
    public static String toString(final ICoordinates coordinates) {
        final StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String level : coordinates.getLevels()) {
            if (!isFirst) {
                sb.append(", ");
            }
            isFirst = false;
            final String coordinate = coordinates.getMember(level);
            sb.append(level);
            sb.append(":");
            sb.append(coordinate);
        }
        return sb.toString();
    }
    
    /**
     * Lists the indices of '*' in a {@link ICoordinates}</br>
     * Uses a {@link TIntSet} for fast {@link TIntSet#contains(int)} performance.
     * 
     * @param coordinates The {@link ICoordinates} to list the ranges of. 
     */
    public static TIntSet rangeCoordinates(final ICoordinates coordinates) {
        final TIntSet set = new TIntHashSet();
        // Indices are positions in getLevels order, so they only match lists ordered the same way.
        // Example: levels a, b, c with members x, *, * give {1, 2}.
        int idx = 0;
        for (String hierarchy : coordinates.getLevels()) {
            final String coords = coordinates.getMember(hierarchy);
            if (ICoordinates.WILDCARD.equals(coords)) {
                set.add(idx);
            }
            ++idx;
        }
        return set;
    }
    
    /**
     * Converts a vararg parameter set of String to a {@link Map} from even {@link String} elements 
     * to odd {@link String} elements.
     * 
     * @param params Function parameters
     * 
     * @return {@link Map} built from the parameters.
     */
    public static Map<String, String> asMap(final String... params) {
        // An odd count would leave a level without a member. With duplicate level names, the later
        // pair wins. Example: asMap("a", "x", "b", "y") gives {a=x, b=y}.
        if(params.length % 2 != 0){
            throw new IllegalArgumentException("You need to specify the level and its associated member value");
        }
        
        Map<String, String> coordMap = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            coordMap.put(params[i], params[i + 1]);
        }
        return coordMap;
    }
    
    /**
     * Copies into a new HashMap; null members are kept as null values.
     */
    public static Map<String, String> asMap(final ICoordinates coordinates){
        Map<String, String> result = new HashMap<>();
        for (String hierarchy : coordinates.getLevels()) {
            result.put(hierarchy, coordinates.getMember(hierarchy));
        }
        return result;
    }
    
    /**
     * Converts a {@link ICoordinates} implementation to it's {@link ICoordinates} DTO.
     * 
     * @param coordinates The initial {@link ICoordinates} 
     *        (likely to be an intermediary {@link CoordinatesDto} subclass).
     * 
     * @return A new {@link CoordinatesDto} containing the initial {@link ICoordinates} levels.
     */
    public static CoordinatesDto toDto(final ICoordinates coordinates){
        // The DTO owns a fresh map, so later changes to that map do not reach the source.
        return new CoordinatesDto(CoordinatesUtil.asMap(coordinates));
    }
}
