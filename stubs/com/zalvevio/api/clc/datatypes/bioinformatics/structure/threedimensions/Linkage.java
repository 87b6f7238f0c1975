package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure data model: a link from one residue to another. */
public class Linkage extends AbstractLinkage
{
	private final String fromRes, toRes;
	private final int fromSeqNum, toSeqNum;

	public Linkage (String fromRes, int fromSeqNum, String toRes, int toSeqNum)
	{
		super("Linkage");
		this.fromRes = fromRes;
		this.fromSeqNum = fromSeqNum;
		this.toRes = toRes;
		this.toSeqNum = toSeqNum;
	}

	public String getFromRes ()
	{
		return fromRes;
	}

	public int getFromSeqNum ()
	{
		return fromSeqNum;
	}

	public String getToRes ()
	{
		return toRes;
	}

	public int getToSeqNum ()
	{
		return toSeqNum;
	}
}
