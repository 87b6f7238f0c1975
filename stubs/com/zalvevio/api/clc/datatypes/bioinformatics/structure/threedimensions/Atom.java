package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/**
 * Stand-in for the host's structure API: an atom of a 3D structure with its position and the
 * sequence number of its residue.
 */
public class Atom
{
	private int seqNum;
	private double x, y, z;

	public Atom (int seqNum, double x, double y, double z)
	{
		this.seqNum = seqNum;
		this.x = x; this.y = y; this.z = z;
	}

	public int getSeqNum ()
	{
		return seqNum;
	}

	public double getX ()
	{
		return x;
	}

	public double getY ()
	{
		return y;
	}

	public double getZ ()
	{
		return z;
	}
}
