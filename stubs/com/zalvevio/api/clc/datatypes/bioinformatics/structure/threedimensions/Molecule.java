package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure data model: the molecule, root of the tree (type 5). */
public class Molecule extends NodeCollection
{
	public Molecule (String name)
	{
		super(5, "Molecule", name, name);
	}
}
