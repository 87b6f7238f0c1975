/*
 * Reads one system property for use as a PrivilegedAction. The property's name is computed once,
 * when the class loads, by decode.
 */
package com.zalvevio.protein.structure.editors;

import java.security.PrivilegedAction;

class SystemPropertyRead implements PrivilegedAction {
	private static final String propertyName = decode("");

	public Object run() {
		return System.getProperty(propertyName);
	}

	// Reverses the XOR obfuscation of the property name.
	private static String decode(String encoded) {
		// Each char is XORed with a key picked by i % 5 from a cycle of five. The flag alternates
		// between the end check and the transform step, and the result is interned.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		boolean check = length != 1;

		while (true) {
			if (!check) {
				char c = chars[i];
				int key;
				switch (i % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 60;
				}

				chars[i] = (char) (c ^ key);
				++i;
				check = true;
			} else {
				if (length <= i) {
					return (new String(chars)).intern();
				}

				check = false;
			}
		}
	}
}
