package com.zalvevio.protein.algorithms;

import java.util.Comparator;

/**
 * Compares NamedEntries based on their Strings using a case insensitive
 * comparison.
 */
class CaseInsensitiveNameComparator implements
		Comparator<AlgorithmFlags.NamedEntry> {
	public int compare(AlgorithmFlags.NamedEntry o1,
			AlgorithmFlags.NamedEntry o2) {
		return String.CASE_INSENSITIVE_ORDER.compare(o1.name, o2.name);
	}
}
