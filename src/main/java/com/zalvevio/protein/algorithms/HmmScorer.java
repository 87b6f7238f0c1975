package com.zalvevio.protein.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmTransition;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.models.NullModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class used for HMM scoring. Log probabilities are kept as fixed-point
 * integers (scaled by 1000).
 */
public class HmmScorer implements Serializable {
	private static final long serialVersionUID = -7452453892545442091L;

	private int startState;
	private int endState;

	/** Contains emission score for each state and symbol */
	private int[][] emissionScores;

	private int[] transitionSources;
	private int[] transitionTargets;
	private int[] transitionScores;

	private String name;
	private String category;
	private String source;

	private static final int NEGATIVE_INFINITY = toFixedPoint(-10000);

	private static final String stateModelError = "".intern();

	public HmmScorer(NewHmm hmm, String name, String category, String source) {
		this.name = name;
		this.category = category;
		this.source = source;
		startState = hmm.getStartState();
		endState = hmm.getEndState();
		int stateCount = hmm.getStateCount();
		emissionScores = new int[stateCount][];
		for (int i = 0; i < stateCount; i++) {
			ModelDescription model = hmm.getState(i).getModel();
			if (model instanceof SingleFrequencyModel) {
				double[] frequency = ((SingleFrequencyModel) model)
						.getFrequency();
				emissionScores[i] = new int[frequency.length];
				for (int j = 0; j < frequency.length; j++) {
					emissionScores[i][j] = toFixedPoint(Math
							.log(frequency[j]));
				}
			} else if (!(model instanceof NullModel)) {
				throw new IllegalArgumentException(stateModelError);
			}
		}

		int transitionCount = hmm.getTransitionCount();
		transitionScores = new int[transitionCount];
		transitionSources = new int[transitionCount];
		transitionTargets = new int[transitionCount];
		for (int i = 0; i < transitionCount; i++) {
			HmmTransition transition = hmm.getTransition(i);
			transitionScores[i] = toFixedPoint(Math
					.log(transition.getProbability()));
			transitionSources[i] = transition.getSrcState();
			transitionTargets[i] = transition.getDstState();
		}
	}

	public int getStateCount() {
		return emissionScores.length;
	}

	
	public double score(Sequence sequence) throws PersistenceException {

		int stateCount = getStateCount();
		int[] scores = new int[stateCount];
		int[] newScores = new int[stateCount];

		Arrays.fill(scores, NEGATIVE_INFINITY);
		scores[startState] = 0;

		for (int i = 0; i < sequence.getLength(); i++) {
			relax(sequence.getResidueIndexAt(i), scores, newScores);
			int[] t = scores;
			scores = newScores;
			newScores = t;
		}
		// silent states reached at the end are updated in place in scores
		relax((byte) 0, scores, newScores);

		return fromFixedPoint(scores[endState]);
	}

	private void relax(byte symbol, int[] oldScores, int[] newScores) {
		int count = transitionSources.length;
		Arrays.fill(newScores, NEGATIVE_INFINITY);
		for (int i = 0; i < count; i++) {
			int src = transitionSources[i];
			int dst = transitionTargets[i];
			int newScore = oldScores[src] + transitionScores[i];
			int[] emission = emissionScores[dst];
			if (emission == null) {
				if (newScore > oldScores[dst]) {
					oldScores[dst] = newScore;
				}
			} else {
				newScore += emission[symbol];
				if (newScore > newScores[dst]) {
					newScores[dst] = newScore;
				}
			}
		}
	}

	/** An impossible event (the log of zero) gets the floor score, NEGATIVE_INFINITY. */
	private static int toFixedPoint(double value) {
		return (int) Math.round(Math.max(value, -10000) * 1000);
	}

	private static double fromFixedPoint(int value) {
		return value / 1000.0;
	}

	/**
	 * Gets the name of the model.
	 * 
	 * @return A name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the category of the model if any.
	 * 
	 * @return A category or null.
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Gets the source of the model if any.
	 * 
	 * @return A source or null.
	 */
	public String getSource() {
		return source;
	}

}
