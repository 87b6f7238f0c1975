package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/**
 * Stand-in for the host's structure API: an atom of a 3D structure (type 2) with its element, its
 * position name in the residue, its coordinates and the sequence number of its residue.
 */
public class Atom extends StructureNode
{
	private final String symbol;
	private final String pos;
	private double x, y, z;

	public Atom (int seqNum, String symbol, String pos, double x, double y, double z)
	{
		super(2, "Atom");
		setSeqNum(seqNum);
		this.symbol = symbol;
		this.pos = pos;
		this.x = x; this.y = y; this.z = z;
	}

	public String getSymbol ()
	{
		return symbol;
	}

	public String getPos ()
	{
		return pos;
	}

	public float getRadius ()
	{
		return Constants.getAtomRadii(symbol);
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
