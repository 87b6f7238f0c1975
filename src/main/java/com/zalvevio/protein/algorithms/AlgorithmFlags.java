package com.zalvevio.protein.algorithms;

/**
 * Holds the named entries that CaseInsensitiveNameComparator orders.
 */
class AlgorithmFlags {
	static class NamedEntry {
		final String name;

		NamedEntry(String name) {
			this.name = name;
		}
	}
}
