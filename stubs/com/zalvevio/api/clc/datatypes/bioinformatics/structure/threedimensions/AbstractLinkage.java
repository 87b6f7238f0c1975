package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure data model: a link between two parts of the structure (type 6). */
public abstract class AbstractLinkage extends StructureNode
{
	public AbstractLinkage (String textType)
	{
		super(6, textType);
	}
}
