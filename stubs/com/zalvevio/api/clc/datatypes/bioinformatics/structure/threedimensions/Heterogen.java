package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure data model: a heterogen group (type 0). */
public class Heterogen extends NodeCollection
{
	public Heterogen (int seqNum, String shortName, String longName)
	{
		super(0, "Heterogen", shortName, longName);
		setSeqNum(seqNum);
	}
}
