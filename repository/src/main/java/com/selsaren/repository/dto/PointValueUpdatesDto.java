package com.selsaren.repository.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selsaren.repository.IPointValueUpdates;
import com.selsaren.repository.persistence.model.IPointValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Added and deleted point values, plus the timestamp at which this set of updates was taken.
 */
public class PointValueUpdatesDto implements IPointValueUpdates, Serializable {

	/** Serial Version UID */
	private static final long serialVersionUID = -7136116439146223039L;

	/** New Point Values (with audit dates), as a list of {@link PointValueDto} */
	protected List<PointValueDto> addedOrUpdatedPointValues = new ArrayList<>();

	/** Deleted Point Values (with audit dates), as a list of {@link PointValueDto} */
	protected List<PointValueDto> deletedPointValues = new ArrayList<>();

	/** Updates timestamp/index */
	protected Long updatesTimestamp;

	/**
	 * Constructor
	 */
	public PointValueUpdatesDto() {
	}

	/**
	 * Stores the given lists as they are, without copying them. Later changes by the caller show
	 * through this object.
	 */
	public PointValueUpdatesDto(Long timestamp, List<PointValueDto> added, List<PointValueDto> deleted) {
		this.addedOrUpdatedPointValues = added;
		this.deletedPointValues = deleted;
		this.updatesTimestamp = timestamp;
	}

	public PointValueUpdatesDto(IPointValueUpdates pvUpdate) {

		this.updatesTimestamp = pvUpdate.getUpdatesTimestamp();

		// Each source value is turned into a new PointValueDto, and the order of the source list
		// is kept.
		final List<? extends IPointValue> addedPv = pvUpdate.getAddedOrUpdatedPointValues();
		this.addedOrUpdatedPointValues = new ArrayList<PointValueDto>(addedPv.size());
		for (IPointValue p : addedPv) {
			addedOrUpdatedPointValues.add(new PointValueDto(p));
		}

		final List<? extends IPointValue> deletedPv = pvUpdate.getDeletedPointValues();
		this.deletedPointValues = new ArrayList<PointValueDto>(deletedPv.size());
		for (IPointValue p : deletedPv) {
			deletedPointValues.add(new PointValueDto(p));
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IPointValue> getAddedOrUpdatedPointValues() {
		// Read-only view, no copy
		return Collections.unmodifiableList(addedOrUpdatedPointValues);
	}

	@JsonIgnore
	public List<PointValueDto> getRawAddedOrUpdatedPointValues() {
		return this.addedOrUpdatedPointValues;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IPointValue> getDeletedPointValues() {
		// Read-only view, no copy
		return Collections.unmodifiableList(deletedPointValues);
	}

	@JsonIgnore
	public List<PointValueDto> getRawDeletedPointValues() {
		return this.deletedPointValues;
	}

	/**
	 * Gets the timestamp corresponding to the latest update.
	 *
	 * @return the timestamp corresponding to the latest update.
	 */
	@Override
	public Long getUpdatesTimestamp() {
		return updatesTimestamp;
	}

	/**
	 * @param updatesTimestamp the timestamp corresponding to the latest update
	 */
	public void setUpdatesTimestamp(Long updatesTimestamp) {
		this.updatesTimestamp = updatesTimestamp;
	}

	/**
	 * Typed as PointValueDto so a JSON reader can build concrete elements. The getter for this
	 * property returns a view typed by the interface.
	 */
	public void setAddedOrUpdatedPointValues(List<PointValueDto> addedOrUpdatedPointValues) {
		this.addedOrUpdatedPointValues = addedOrUpdatedPointValues;
	}

	public void setDeletedPointValues(List<PointValueDto> deletedPointValues) {
		this.deletedPointValues = deletedPointValues;
	}

	@Override
	public String toString() {
		return toString(this);
	}

	/**
	 * Computes a suited {@link String} representation of the given
	 * {@link IPointValueUpdates}.
	 *
	 * @param updates the {@link IPointValueUpdates} to represent in a {@link String}.
	 * @return a suited {@link String} representation of the given
	 *         {@link IPointValueUpdates}.
	 */
	public static String toString(final IPointValueUpdates updates) {
		return updates.getClass().getSimpleName() + "{Added or Updated= "
				+ updates.getAddedOrUpdatedPointValues() + ", deleted = "
				+ updates.getDeletedPointValues() + "} (at "
				+ updates.getUpdatesTimestamp() + ")";
	}

}
