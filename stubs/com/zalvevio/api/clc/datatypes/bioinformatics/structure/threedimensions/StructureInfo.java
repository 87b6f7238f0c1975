package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure document: names a structure and holds its molecule. */
public class StructureInfo
{
	private final String id;
	private final String name;
	private final Molecule molecule;

	public StructureInfo (String id, String name, Molecule molecule)
	{
		this.id = id;
		this.name = name;
		this.molecule = molecule;
	}

	public String getId ()
	{
		return id;
	}

	public String getName ()
	{
		return name;
	}

	public Molecule getMolecule ()
	{
		return molecule;
	}
}
