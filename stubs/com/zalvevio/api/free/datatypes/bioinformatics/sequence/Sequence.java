package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

/**
 * Stand-in for the host's sequence API: a named sequence of residues, held as their indices in
 * its alphabet.
 */
public class Sequence
{
	private final String name;
	private final byte[] residues;

	public Sequence (String name, String residues, Alphabet alphabet)
	{
		this.name = name;
		this.residues = new byte[residues.length()];
		for (int i = 0; i < this.residues.length; i++)
			this.residues[i] = alphabet.indexOf(residues.charAt(i));
	}

	public String getName ()
	{
		return name;
	}

	public int getLength ()
	{
		return residues.length;
	}

	public byte getResidueIndexAt (int position)
	{
		return residues[position];
	}
}
