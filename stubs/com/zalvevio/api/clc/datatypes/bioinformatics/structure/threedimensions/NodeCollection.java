package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/**
 * Stand-in for the host's structure data model: a node that holds atoms and bonds (a residue, a
 * heterogen, a subunit or the molecule).
 */
public class NodeCollection extends StructureNode
{
	private final String shortName;
	private final String longName;

	public NodeCollection (int type, String textType, String shortName, String longName)
	{
		super(type, textType);
		this.shortName = shortName;
		this.longName = longName;
	}

	public String getShortName ()
	{
		return shortName;
	}

	public String getLongName ()
	{
		return longName;
	}
}
