package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

/** Stand-in for the host's structure data model: a bond between two atoms (type 1). */
public class Bond extends StructureNode
{
	private final Atom atom1, atom2;

	public Bond (Atom atom1, Atom atom2)
	{
		super(1, "Bond");
		this.atom1 = atom1;
		this.atom2 = atom2;
	}

	public Atom getAtom1 ()
	{
		return atom1;
	}

	public Atom getAtom2 ()
	{
		return atom2;
	}

	public double getCenterX ()
	{
		return (atom1.getX() + atom2.getX()) / 2;
	}

	public double getCenterY ()
	{
		return (atom1.getY() + atom2.getY()) / 2;
	}

	public double getCenterZ ()
	{
		return (atom1.getZ() + atom2.getZ()) / 2;
	}
}
