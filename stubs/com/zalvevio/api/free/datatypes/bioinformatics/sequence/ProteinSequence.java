package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

/**
 * Stand-in for the host's sequence API: a sequence over the protein alphabet.
 */
public class ProteinSequence extends Sequence
{
	public ProteinSequence (String name, String residues)
	{
		super(name, residues, AlphabetTools.PROTEINTYPE);
	}
}
