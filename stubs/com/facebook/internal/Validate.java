// Stands in for Facebook SDK 3's Validate: argument checks.
package com.facebook.internal;

public final class Validate {

	public static void notNull(Object arg, String name) {
		if (arg == null) {
			throw new NullPointerException(name + " is null");
		}
	}
}
