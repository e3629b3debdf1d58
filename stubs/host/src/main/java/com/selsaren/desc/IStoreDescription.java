/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.desc;

import java.util.List;

public interface IStoreDescription {
	/** How records are laid out; recorded only. */
	enum StorageType { LINE, COLUMN }

	String getName();

	/** @return every field name in declared order */
	List<String> getFields();

	List<String> getKeyFields();

	/** @return the declared type of the field: "String" (the default, dictionarised), "long", "double", "Object"... */
	String getType(String field);

	boolean isNullable(String field);
}
