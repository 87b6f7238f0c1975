package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's structure data model: a subunit (chain, type 4) and its secondary structures. */
public class Subunit extends NodeCollection
{
	private final String unitType;
	private final List secondaryStructures = new ArrayList();

	public Subunit (String id, String unitType)
	{
		super(4, "Subunit", id, id);
		setId(id);
		this.unitType = unitType;
	}

	public String getUnitType ()
	{
		return unitType;
	}

	public List getSecondaryStructures ()
	{
		return secondaryStructures;
	}
}
