package com.selsaren.repository.coordinates;

import java.util.List;

/**
 * This Tree hierarchy coordinate system holds all information related to a given point in time one would like to fetch.</br>
 *
 *
 */
public interface ICoordinates {
	
	/** A wildcard String, to use in place of a coordinate to get potentially many {@link IParameter}s */
	public static final String WILDCARD = "*";
	
	/**
	 * Retrieves the coordinate at a given hierarchical level.
	 * 
	 * @param level The hierarchical level to fetch the coordinate
	 * 
	 * @return The associated coordinate value.<br>
	 * 		   Returns null if the hierarchical level does not exist. 
	 */
	String getMember(final String level);
	
	/**
	 * Returns all levels in the coordinate system.
	 * 
	 * @return The levels array
	 */
	List<String> getLevels();
}
