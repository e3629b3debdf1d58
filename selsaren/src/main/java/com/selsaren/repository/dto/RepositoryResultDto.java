package com.selsaren.repository.dto;

import com.selsaren.repository.IRepositoryResult;
import com.selsaren.repository.persistence.model.IPointValue;

import java.util.Objects;

/**
 * DTO which duplicates {@link IRepositoryResult}.
 *
 */
public class RepositoryResultDto implements IRepositoryResult {

	/** The effective key */
	protected PointValueDto.KeyDto key;

	/** The value */
	protected double value;

	/** Expiration date in milliseconds */
	protected Long expiration;

	/**
	 * Constructor.
	 */
	public RepositoryResultDto() {
		// Nothing
	}

	/**
	 * Constructor.
	 *
	 * @param key The effective key
	 * @param value The value
	 * @param expiration The expiration date
	 */
	public RepositoryResultDto(PointValueDto.KeyDto key, double value, Long expiration) {
		this.key = key;
		this.value = value;
		this.expiration = expiration;
	}

	/**
	 * Constructor. Create a client copy of the given repository result.
	 *
	 * @param result The repository result to copy
	 */
	public RepositoryResultDto(IRepositoryResult result) {
		// The key is turned into a KeyDto, because that is the only key type this class holds.
		this.key = new PointValueDto.KeyDto(result.getKey());
		this.value = result.getValue();
		this.expiration = result.getExpiration();
	}

	/**
	 * Utility method returning the client side version of the given repository result.
	 *
	 * @param result a repository result
	 * @return its client side version if it was not already, or simply {@code result} if it already is
	 */
	public static RepositoryResultDto convert(IRepositoryResult result) {
		// Null passes through. An existing DTO is returned itself, not copied, so changes made
		// through its setters show on the original.
		if (result == null) {
			return null;
		} else if (result instanceof RepositoryResultDto) {
			return (RepositoryResultDto) result;
		} else {
			return new RepositoryResultDto(result);
		}
	}

	@Override
	public IPointValue.IKey getKey() {
		return key;
	}

	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Long getExpiration() {
		return expiration;
	}

	/**
	 * Setters return this so that calls can be chained.
	 */
	public RepositoryResultDto setKey(PointValueDto.KeyDto key) {
		this.key = key;
		return this;
	}

	public RepositoryResultDto setValue(double value) {
		this.value = value;
		return this;
	}

	public RepositoryResultDto setExpiration(Long expiration) {
		this.expiration = expiration;
		return this;
	}

	@Override
	public int compareTo(IRepositoryResult o) {
		// Orders by value only, so results with different keys but the same value compare as 0.
		return Double.compare(this.value, o.getValue());
	}

	@Override
	public int hashCode() {
		return hashCode(this);
	}

	/**
	 * Utility method to calculate the hashcode of a {@link IRepositoryResult}.
	 *
	 * @param result a repository result
	 * @return its hashcode
	 */
	public static int hashCode(IRepositoryResult result) {
		final int prime = 31;
		int hash = 1;
		hash = prime * hash * result.getKey().hashCode();
		// -0.0 hashes as 0.0, since equals finds the two equal.
		hash = prime * hash + Double.valueOf(result.getValue() == 0.0 ? 0.0 : result.getValue()).hashCode();
		// A null expiration adds 0 through Objects.hashCode.
		hash = (hash * hash) + Objects.hashCode(result.getExpiration());
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		return equals(this, obj);
	}

	/**
	 * Utility method to compare a {@link IRepositoryResult} against another object.
	 *
	 * @param result a repository result
	 * @param obj an object to compare
	 * @return true if equal, false otherwise
	 */
	public static boolean equals(IRepositoryResult result, Object obj) {
		if (result == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Accepts any IRepositoryResult implementation, not only this class.
		if (!(obj instanceof IRepositoryResult)) {
			return false;
		}
		IRepositoryResult other = (IRepositoryResult) obj;
		if (!result.getKey().equals(other.getKey())) {
			return false;
		}
		if (!Objects.equals(result.getExpiration(), other.getExpiration())) {
			return false;
		}
		// Primitive comparison: 0.0 and -0.0 match, while NaN never matches, not even itself.
		if (result.getValue() != other.getValue()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return toString(this);
	}

	/**
	 * Utility method to {@link IRepositoryResult} as a string, with the following format:
	 * <pre>"&lt;Name&gt; (&lt;key&gt;) = &lt;value&gt; until &lt;expiry&gt;</pre>.
	 * The expiration part is optional and will not be displayed if the related field is null.
	 * @param result a repository result
	 * @return its string representation
	 */
	public static String toString(IRepositoryResult result) {
		// A null expiration drops the " until" part, e.g. "RepositoryResultDto (k) = 1.5" versus
		// "RepositoryResultDto (k) = 1.5 until 1000".
		final Long expiration = result.getExpiration();
		return result.getClass().getSimpleName() + " (" +
				result.getKey() + ") = " +
				result.getValue() +
				(expiration != null ? " until " + expiration : "");
	}

}
