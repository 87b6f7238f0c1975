/*
 * Tests profile HMM construction from integer log counts through ProfileHmmBuilder, scoring with
 * HmmScorer, normalisation by the background model and the sharing of equal models. It also covers
 * the BLAST loader and two comparators.
 */
package com.zalvevio.protein.algorithms;

import static org.junit.jupiter.api.Assertions.*;

import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmTransition;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmmState;
import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.models.NullModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.framework.preferences.PreferenceManager;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProfileHmmTest {
	/**
	 * Stores a probability as round(1000 * log2 p). For example, 0.5 gives -1000, 0.25 gives -2000
	 * and 1 gives 0.
	 */
	static int log2(double weight) {
		return (int) Math.round(1000 * Math.log(weight) / Math.log(2));
	}

	/** A profile whose columns favour the consensus 0.6 to 0.4, built as the host does, through a ProfileEntry. */
	static ProfileHmmBuilder builder(String consensus) {
		int n = consensus.length();
		ProfileEntry entry = new ProfileEntry("test", "family", "description", "label", 1, n, 0);
		// Pairs of probabilities that each sum to 1: 0.1/0.9, 0.5/0.5, 0.1/0.9 and 0.1/0.9.
		entry.setTransitionCounts(new int[] {log2(0.1), log2(0.9), log2(0.5), log2(0.5), log2(0.1), log2(0.9), log2(0.1), log2(0.9)});
		entry.setEmissionCounts(new int[] {log2(0.25), log2(0.75)});
		entry.setMatchCounts(new int[20]);
		entry.setInsertCounts(new int[] {log2(0.998), log2(0.001), log2(0.001)});
		ProfileColumn[] columns = new ProfileColumn[n];
		for (int i = 0; i < n; i++) {
			int[] match = new int[20];
			// The other 19 residues share 0.4, each scaled by 20 against a uniform 1/20. The
			// consensus gets 0.6 * 20 = 12, stored as about 3585.
			Arrays.fill(match, log2(0.4 / 19 * 20));
			match[AlphabetTools.PROTEINTYPE.indexOf(consensus.charAt(i))] = log2(0.6 * 20);
			// On the last column, -20000 scales the first three transitions by 2^-20, and the last
			// entry becomes 0 instead of log2(0.01).
			int m = i == n - 1 ? -20000 : 0;
			columns[i] = new ProfileColumn(match, new int[20], new int[] {m + log2(0.9), m + log2(0.05), m + log2(0.04),
					log2(0.5), log2(0.5), log2(0.5), log2(0.5), log2(0.999 / n), m == 0 ? log2(0.01) : 0});
		}
		return new ProfileHmmBuilder(entry.getName(), entry.getLabel(), entry.getFamily(), "test", AlphabetTools.PROTEINTYPE, null, null, 0, 0,
				entry.getTransitionCounts(), entry.getEmissionCounts(), entry.getMatchCounts(), entry.getInsertCounts(), columns);
	}

	static double[] frequency(NewHmm hmm, int state) {
		return ((SingleFrequencyModel) hmm.getState(state).getModel()).getFrequency();
	}

	@Test
	void buildsTheProfileHmmFromTheEntrysCounts() {
		ProfileHmmBuilder builder = builder("MKW");
		NewHmm hmm = builder.buildHmm();
		assertEquals(0.25, builder.getPairProbability(), 1e-3);
		// Nine fixed states plus three per column, which for "MKW" is 18. State 10 is the first
		// column's match state.
		assertEquals(9 + 3 * 3, hmm.getStateCount());
		double[] firstMatch = frequency(hmm, 10);
		assertEquals(0.6, firstMatch[AlphabetTools.PROTEINTYPE.indexOf('M')], 1e-3);
		assertEquals(1.0, Arrays.stream(firstMatch).sum(), 1e-3);
		double[] out = new double[hmm.getStateCount()];
		// Sums each state's outgoing transition probabilities, which must come to 1 for every
		// state but 7.
		for (int i = 0; i < hmm.getTransitionCount(); i++)
			out[hmm.getTransition(i).getSrcState()] += hmm.getTransition(i).getProbability();
		for (int state = 0; state < out.length; state++)
			if (state != 7) // the end
				assertEquals(1.0, out[state], 1e-3, "state " + state);
	}

	@Test
	void scoresTheConsensusAboveAnUnrelatedSequence() throws Exception {
		ProfileHmmBuilder builder = builder("MKWVTF");
		HmmScorer scorer = new HmmScorer(builder.buildNormalizedHmm(), builder.getName(), builder.getFamily(), builder.getSource());
		assertTrue(scorer.score(new ProteinSequence("c", "MKWVTF")) > scorer.score(new ProteinSequence("u", "DEPGSN")));

		// A three-state model: a null start, a state that emits only K, and a null end, joined by
		// transitions of probability 1. Scoring "K" gives log 1 = 0, while "M" has probability
		// zero.
		double[] onlyK = new double[20];
		onlyK[AlphabetTools.PROTEINTYPE.indexOf('K')] = 1;
		NewHmmState[] states = {new NewHmmState(new NullModel()), new NewHmmState(new SingleFrequencyModel(onlyK)), new NewHmmState(new NullModel())};
		HmmScorer onlyKScorer = new HmmScorer(new NewHmm(states, new HmmTransition[] {new HmmTransition(0, 1, 1.0),
				new HmmTransition(1, 2, 1.0)}, 0, 2), "k", null, null);
		assertEquals(0, onlyKScorer.score(new ProteinSequence("k", "K")), 1e-9);
		assertTrue(onlyKScorer.score(new ProteinSequence("m", "M")) < -1000, "a symbol of frequency zero is impossible");
	}

	@Test
	void refusesAStateModelThatIsNeitherSingleFrequencyNorNull() {
		// An anonymous ModelDescription is neither a SingleFrequencyModel nor a NullModel, so
		// HmmScorer's constructor must throw.
		NewHmmState[] states = {new NewHmmState(new NullModel()), new NewHmmState(new ModelDescription() {})};
		NewHmm hmm = new NewHmm(states, new HmmTransition[] {new HmmTransition(0, 1, 1.0)}, 0, 1);
		assertThrows(IllegalArgumentException.class, () -> new HmmScorer(hmm, "n", null, null));
	}

	@Test
	void normalizationDividesEachSharedModelOnce() {
		NewHmm hmm = builder("MKW").buildNormalizedHmm();
		// the flank states 2, 6 and 9 share the background model: background / background is 1 everywhere
		assertSame(hmm.getState(2).getModel(), hmm.getState(9).getModel());
		for (double f : frequency(hmm, 2))
			assertEquals(1.0, f, 1e-3);
		// The consensus M's 0.6 divided by its background of 0.05 gives 12.
		assertEquals(12.0, frequency(hmm, 10)[AlphabetTools.PROTEINTYPE.indexOf('M')], 0.05);
	}

	@Test
	void sharesModelsOnlyWhenTheirFrequenciesAreEqual() {
		// Columns 1 and 3 share the consensus K, so their match states 10 and 16 get one model
		// object. State 13, with consensus M, and flank state 2 keep their own.
		ProfileHmmBuilder builder = builder("KMK");
		NewHmm hmm = builder.buildHmm();
		builder.shareSingleFrequencyModels(hmm);
		assertSame(hmm.getState(10).getModel(), hmm.getState(16).getModel());
		assertNotSame(hmm.getState(10).getModel(), hmm.getState(13).getModel());
		assertNotSame(hmm.getState(10).getModel(), hmm.getState(2).getModel());
	}

	@Test
	void loadsNoBlastOutputWithoutItsHiddenArchive() {
		assertNull(BlastResultLoader.loadBlastOutput("result", new PreferenceManager()));
	}

	@Test
	void comparatorsOrderNamesIgnoringCaseAndArraysByTheirFirstDifference() {
		CaseInsensitiveNameComparator names = new CaseInsensitiveNameComparator();
		assertEquals(0, names.compare(new AlgorithmFlags.NamedEntry("Alpha"), new AlgorithmFlags.NamedEntry("aLPHA")));
		assertTrue(names.compare(new AlgorithmFlags.NamedEntry("alpha"), new AlgorithmFlags.NamedEntry("Beta")) < 0);
		// Arrays are ordered by their first differing element; {1, 2, 3} and {1, 2, 4} differ at
		// index 2.
		FloatArrayComparator arrays = new FloatArrayComparator(null);
		assertTrue(arrays.compare(new float[] {1, 2, 3}, new float[] {1, 2, 4}) < 0);
		assertEquals(0, arrays.compare(new float[] {1, 2}, new float[] {1, 2}));
	}
}
