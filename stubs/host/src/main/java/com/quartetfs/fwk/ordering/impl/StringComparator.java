/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk.ordering.impl;

import java.io.Serializable;
import java.util.Comparator;

/** Natural order of strings, nulls first. */
public class StringComparator implements Comparator<String>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(String a, String b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return a.compareTo(b);
	}
}
