package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure data model: a residue of a subunit (type 3). */
public class Residue extends NodeCollection
{
	public Residue (int seqNum, String shortName, String longName)
	{
		super(3, "Residue", shortName, longName);
		setSeqNum(seqNum);
	}
}
