package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/**
 * Stand-in for the host's structure API: a secondary structure element over a range of residue
 * sequence numbers. Type 1 is a helix, 2 a sheet, 3 a coil.
 */
public class SecondaryStructure
{
	private int type;
	private int startPosition;
	private int endPosition;

	public SecondaryStructure (int type, int startPosition, int endPosition)
	{
		this.type = type;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	public int getType ()
	{
		return type;
	}

	public int getStartPosition ()
	{
		return startPosition;
	}

	public int getEndPosition ()
	{
		return endPosition;
	}

	public String toString ()
	{
		return type + " " + startPosition + "-" + endPosition;
	}
}
