package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure data model: an annotated site (type 7). */
public class ActiveSite extends StructureNode
{
	public ActiveSite (String description)
	{
		super(7, "Site");
		setDescription(description);
	}
}
