package com.zalvevio.host;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.protein.algorithms.HmmScorer;
import com.zalvevio.protein.algorithms.ProfileColumn;
import com.zalvevio.protein.algorithms.ProfileEntry;
import com.zalvevio.protein.algorithms.ProfileHmmBuilder;

import java.util.Arrays;

/**
 * Stand-in for the host program's part: builds a small profile in code (each column favours one
 * residue of CONSENSUS), the normalized profile HMM from it, and prints the score of each
 * protein sequence given on the command line.
 */
public class ProfileHmmExample
{
	static final String CONSENSUS = "MKWVTFHC";

	public static void main (String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.out.println("usage: ProfileHmmExample SEQUENCE... (protein sequences in one-letter code; the profile's consensus is " + CONSENSUS + ")");
			return;
		}
		Alphabet alphabet = AlphabetTools.PROTEINTYPE;
		int size = alphabet.size();
		int n = CONSENSUS.length();
		ProfileEntry entry = new ProfileEntry("example", "examples", "a profile built in code", "example", 1, n, 0);
		// pairs: begin / stay in the N-terminal flank, end in the C-terminal flank / join, end / stay in the C-terminal flank, begin / stay in the join
		entry.setTransitionCounts(new int[] {log2(0.1), log2(0.9), log2(0.5), log2(0.5), log2(0.1), log2(0.9), log2(0.1), log2(0.9)});
		entry.setEmissionCounts(new int[] {log2(0.5), log2(0.5)});
		entry.setMatchCounts(new int[size]); // the background: uniform
		entry.setInsertCounts(new int[] {log2(0.998), log2(0.001), log2(0.001)});
		ProfileColumn[] columns = new ProfileColumn[n];
		for (int i = 0; i < n; i++)
		{
			int[] match = new int[size];
			Arrays.fill(match, log2(0.4 / (size - 1) * size));
			match[alphabet.indexOf(CONSENSUS.charAt(i))] = log2(0.6 * size);
			boolean last = i == n - 1;
			columns[i] = new ProfileColumn(match, new int[size], new int[] {
				last ? -20000 : log2(0.9), last ? -20000 : log2(0.05), last ? -20000 : log2(0.04),
				log2(0.5), log2(0.5), log2(0.5), log2(0.5), log2(0.999 / n), last ? 0 : log2(0.01)});
		}
		ProfileHmmBuilder builder = new ProfileHmmBuilder(entry.getName(), entry.getLabel(), entry.getFamily(), "example", alphabet, null, null, 0, 0,
				entry.getTransitionCounts(), entry.getEmissionCounts(), entry.getMatchCounts(), entry.getInsertCounts(), columns);
		HmmScorer scorer = new HmmScorer(builder.buildNormalizedHmm(), builder.getName(), builder.getFamily(), builder.getSource());
		for (String residues : args)
			System.out.println(residues + "\t" + scorer.score(new ProteinSequence(residues, residues)));
	}

	/** A weight as the profile's scores hold it: log2 times 1000. */
	private static int log2 (double weight)
	{
		return (int) Math.round(1000 * Math.log(weight) / Math.log(2));
	}
}
