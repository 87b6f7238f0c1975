package com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet;

/**
 * Stand-in for the host's sequence API: an alphabet of residue symbols, each with its index.
 */
public class Alphabet
{
	private final String symbols;

	public Alphabet (String symbols)
	{
		this.symbols = symbols;
	}

	public byte size ()
	{
		return (byte) symbols.length();
	}

	/** The index of a symbol; an IllegalArgumentException for a symbol outside the alphabet. */
	public byte indexOf (char symbol)
	{
		int index = symbols.indexOf(Character.toUpperCase(symbol));
		if (index < 0)
			throw new IllegalArgumentException("not in the alphabet: " + symbol);
		return (byte) index;
	}
}
