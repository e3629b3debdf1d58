package com.selsaren.snl.dtos;

import com.selsaren.snl.persistence.IAudit;

import java.io.Serializable;
import java.util.Objects;

/**
 * Mutable audit.
 */
public class AuditDto implements IAudit, Serializable {
	private static final long serialVersionUID = 1L;

	/** Audit id */
	protected long id;
	/** Audit time, in epoch milliseconds */
	protected long time;

	/**
	 * Serialization constructor.
	 */
	public AuditDto() {
	}

	public AuditDto(long id, long time) {
		this.id = id;
		this.time = time;
	}

	/**
	 * @param audit the audit to copy, may be null
	 * @return a copy of the audit, or null for null
	 */
	public static AuditDto create(IAudit audit) {
		return audit == null ? null : new AuditDto(audit.getId(), audit.getTime());
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AuditDto && id == ((AuditDto) obj).id && time == ((AuditDto) obj).time;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, time);
	}

	@Override
	public String toString() {
		return "Audit{id=" + id + ", time=" + time + "}";
	}
}
