/*
 * Orders float arrays lexicographically: the first differing element decides, and arrays matching
 * over the first array's length compare as equal.
 */
package com.zalvevio.protein.algorithms;

import com.zalvevio.protein.structure.ResidueFrame;

import java.util.Comparator;

/** Comparator for float arrays */
class FloatArrayComparator implements Comparator<Object> {
	final ResidueFrame residueFrame;

	FloatArrayComparator(ResidueFrame residueFrame) {
		this.residueFrame = residueFrame;
	}

	public int compare(Object o1, Object o2) {
		float[] a = (float[]) o1;
		float[] b = (float[]) o2;
		for (int i = 0; i < a.length; i++) {
			// Double.compare counts NaN as larger than any number and equal to itself, and puts
			// -0.0 before 0.0.
			int c = Double.compare(a[i], b[i]);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
