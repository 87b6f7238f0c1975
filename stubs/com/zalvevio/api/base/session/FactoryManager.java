package com.zalvevio.api.base.session;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

/**
 * Stand-in for the host's session: the one factory manager and its sequence factory.
 */
public class FactoryManager
{
	private static final FactoryManager instance = new FactoryManager();
	private final SequenceFactory sequenceFactory = new SequenceFactory();

	public static FactoryManager getInstance ()
	{
		return instance;
	}

	public SequenceFactory getSequenceFactory ()
	{
		return sequenceFactory;
	}

	/** Makes empty sequences: a protein sequence for the protein alphabet. */
	public static class SequenceFactory
	{
		public Sequence createSequence (String name, String description, Alphabet alphabet)
		{
			if (alphabet == AlphabetTools.PROTEINTYPE)
				return new ProteinSequence(name, "");
			return new Sequence(name, "", alphabet);
		}
	}
}
