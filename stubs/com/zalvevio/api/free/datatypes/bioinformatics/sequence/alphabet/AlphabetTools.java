package com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet;

/**
 * Stand-in for the host's sequence API: the protein alphabet, the twenty amino acids.
 */
public class AlphabetTools
{
	public static final Alphabet PROTEINTYPE = new Alphabet("ACDEFGHIKLMNPQRSTVWY");
}
