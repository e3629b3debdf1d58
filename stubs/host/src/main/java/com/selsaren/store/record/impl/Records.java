/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.store.record.impl;

import com.selsaren.store.record.IRecordReader;

import java.util.Arrays;

/** Helpers on records. */
public class Records {

	public static void transfer(IRecordReader record, Object[] target) {
		Object[] values = ((ArrayRecordReader) record).values;
		System.arraycopy(values, 0, target, 0, Math.min(values.length, target.length));
	}

	/** A record held as its fields and values. */
	public static class ArrayRecordReader implements IRecordReader {
		protected final String[] fields;
		protected final Object[] values;

		public ArrayRecordReader(String[] fields, Object[] values) {
			this.fields = fields;
			this.values = values;
		}

		@Override
		public Object read(String field) {
			int index = Arrays.asList(fields).indexOf(field);
			return index < 0 ? null : values[index];
		}
	}
}
