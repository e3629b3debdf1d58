package com.selsaren.repository.dto;

import com.selsaren.repository.persistence.IUpdateRequest;

import java.io.Serializable;

/**
 * A generic from/to pair. Equality and hash depend only on from and to, and never on the concrete
 * class.
 */
public class UpdateRequestDto<Existing, New> implements IUpdateRequest<Existing, New>, Serializable {
	private static final long serialVersionUID = -191279714168877987L;

	protected Existing from;
	protected New to;

	/**
	 * Constructor
	 */
	public UpdateRequestDto() {
	}
	/**
	 * Constructor
	 */
	public UpdateRequestDto(Existing from, New to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Existing getFrom() {
		return from;
	}

	public void setFrom(Existing from) {
		this.from = from;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public New getTo() {
		return to;
	}

	public void setTo(New to) {
		this.to = to;
	}

	@Override
	public String toString() {
		return toString(this);
	}

	/**
	 * Computes a suited {@link String} representation of the given {@link IUpdateRequest}
	 * @param request the {@link IUpdateRequest} to represent in a {@link String}
	 * @return a suited {@link String} representation of the given {@link IUpdateRequest}
	 */
	public static String toString(final IUpdateRequest<?, ?> request) {
		return request.getClass().getSimpleName() + "{"
				+ "from=" + request.getFrom() + ", to="
				+ request.getTo()
				+ '}';
	}

	@Override
	public boolean equals(Object o) {
		return equals(this, o);
	}


	/**
	 * Check if two {@link IUpdateRequest}s are equal.
	 *
	 * @param request instance on which {@link Object#equals(Object)} was
	 *                called.
	 * @param o       object to compare
	 * @return {@code true} if the two updates have same {@code from} and {@code to}.
	 */
	public static boolean equals(final IUpdateRequest<?, ?> request, final Object o) {
		// Any IUpdateRequest implementation counts as equal when its from and to are equal. Both
		// classes go unchecked.
		if (request == o) return true;
		if (o == null || !(o instanceof IUpdateRequest<?,?>)) return false;
		final IUpdateRequest<?, ?> that = (IUpdateRequest<?, ?>) o;

		if (!request.getFrom().equals(that.getFrom())) return false;
		return request.getTo().equals(that.getTo());
	}

	@Override
	public int hashCode() {
		return hashCode(this);
	}

	/**
	 * Computes hashcode of a {@link IUpdateRequest}.
	 *
	 * @param request object to compute hashCode
	 * @return hashcode of update
	 */
	public static int hashCode(IUpdateRequest<?, ?> request) {
		// Uses the same two fields as equals, which keeps the contract. Example: a from hash of 2
		// and a to hash of 5 give 31*2+5 = 67.
		int result = request.getFrom().hashCode();
		result = 31 * result + request.getTo().hashCode();
		return result;
	}
}
