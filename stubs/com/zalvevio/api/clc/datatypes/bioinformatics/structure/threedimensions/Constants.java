package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure constants: van der Waals radii by element, and distances. */
public class Constants
{
	public static float getAtomRadii (String symbol)
	{
		switch (symbol == null ? "" : symbol.toUpperCase())
		{
		case "H": return 1.2f;
		case "C": return 1.7f;
		case "N": return 1.55f;
		case "O": return 1.52f;
		case "S": return 1.8f;
		case "P": return 1.8f;
		default: return 1.5f;
		}
	}

	public static double calcDistance (Atom a, Atom b)
	{
		final double dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
