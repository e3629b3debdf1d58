/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.desc.impl;

import com.selsaren.desc.IStoreDescription;
import com.selsaren.desc.IStoreDescriptionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds an {@link IStoreDescription}. Partitioning and storage are recorded and ignored.
 */
public class StoreDescriptionBuilder implements IStoreDescriptionBuilder {
	protected String name;
	protected final List<String> fields = new ArrayList<>();
	protected final List<String> keys = new ArrayList<>();
	protected final Map<String, String> types = new HashMap<>();
	protected final Set<String> nullable = new HashSet<>();
	protected final List<Object> partitioning = new ArrayList<>();
	protected IStoreDescription.StorageType storage;

	public StoreDescriptionBuilder withStoreName(String name) {
		this.name = name;
		return this;
	}

	/** Adds a "String" field. */
	public StoreDescriptionBuilder withField(String field) {
		return withField(field, "String");
	}

	public StoreDescriptionBuilder withField(String field, String type) {
		fields.add(field);
		types.put(field, type);
		return this;
	}

	public StoreDescriptionBuilder withNullableField(String field, String type) {
		nullable.add(field);
		return withField(field, type);
	}

	/** Makes the last added field a key field. */
	public StoreDescriptionBuilder asKeyField() {
		keys.add(fields.get(fields.size() - 1));
		return this;
	}

	public StoreDescriptionBuilder withValuePartitioning(String field) {
		partitioning.add(field);
		return this;
	}

	public StoreDescriptionBuilder withModuloPartitioning(String field, int modulo) {
		partitioning.add(field + "%" + modulo);
		return this;
	}

	public StoreDescriptionBuilder withStorage(IStoreDescription.StorageType storage) {
		this.storage = storage;
		return this;
	}

	public IStoreDescription build() {
		final String n = name;
		final List<String> f = List.copyOf(fields), k = List.copyOf(keys);
		final Map<String, String> t = Map.copyOf(types);
		final Set<String> nl = Set.copyOf(nullable);
		return new IStoreDescription() {
			@Override
			public String getName() {
				return n;
			}

			@Override
			public List<String> getFields() {
				return f;
			}

			@Override
			public List<String> getKeyFields() {
				return k;
			}

			@Override
			public String getType(String field) {
				return t.get(field);
			}

			@Override
			public boolean isNullable(String field) {
				return nl.contains(field);
			}
		};
	}
}
