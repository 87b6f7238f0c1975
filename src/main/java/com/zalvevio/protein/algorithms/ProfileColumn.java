package com.zalvevio.protein.algorithms;

/**
 * One column of a profile: match and insert emission scores (one per alphabet symbol) and nine
 * transition scores, all log2 weights times 1000. The transition scores are, by index:
 * 0 to 2 match to next match, insert and next delete; 3, 4 insert to next match, to itself;
 * 5, 6 delete to next match, to next delete; 7 entry into this match; 8 match to exit.
 */
public class ProfileColumn {
	private final int[] matchScores;
	private final int[] insertScores;
	private final int[] transitionScores;

	public ProfileColumn(int[] matchScores, int[] insertScores, int[] transitionScores) {
		this.matchScores = matchScores;
		this.insertScores = insertScores;
		this.transitionScores = transitionScores;
	}

	public int[] getMatchScores() {
		return matchScores;
	}

	public int[] getInsertScores() {
		return insertScores;
	}

	public int[] getTransitionScores() {
		return transitionScores;
	}
}
