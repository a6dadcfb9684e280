package com.ixtetor.wifi.config;

/**
 * A dotted version number such as 1.5.0; toString gives it back in that form.
 */
public class Version {

	private final int[] parts;

	public Version(int... parts) {
		// The array is kept as given, not copied.
		this.parts = parts;
	}

	/**
	 * Reads "1.5.0"; a part that is not a number counts as 0.
	 */
	public static Version parseVersion(String version) {
		// "1.5.0" gives {1,5,0}, "1.x" gives {1,0}, and "1.5." gives {1,5} because split drops
		// trailing empty parts. A null version throws.
		String[] tokens = version.trim().split("\\.");
		int[] parts = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			try {
				parts[i] = Integer.parseInt(tokens[i].trim());
			} catch (NumberFormatException e) {
				parts[i] = 0;
			}
		}
		return new Version(parts);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
