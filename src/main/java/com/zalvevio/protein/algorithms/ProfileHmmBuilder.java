/*
 * Builds a profile hidden Markov model from integer scores held by this builder. Each score s
 * becomes the weight 2^(s/1000). scoreRatio and toNormalizedProbabilities turn such weights into
 * probabilities, and isSumNearOne prints a warning when the raw weights do not already sum to
 * about one. buildHmm lays out ten fixed states followed by a match, delete and insert triple per
 * column, derives emissions from the background and column scores, and wires transitions between
 * them. buildNormalizedHmm then divides emission frequencies by the background, and
 * shareSingleFrequencyModels lets states with equal frequencies reuse one model object.
 */
package com.zalvevio.protein.algorithms;

import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmTransition;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmmState;
import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.models.NullModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ProfileHmmBuilder {
    private String name;
    private String family;
    private String source;
    private Alphabet alphabet;
    private double lambdaMatch;
    private double lambdaInsert;
    private int[] transitionCounts;
    private int[] backgroundCounts;
    private int[] expectedCounts;
    private int[] pairCounts;
    /**
     * One entry per model column. buildHmm needs at least one, because index 9 only fits in its
     * state array when the column count is positive.
     */
    private ProfileColumn[] segments;
    /**
     * Added to a value before it is compared with one. buildHmm sets it briefly while checking the
     * end counts and resets it to zero afterwards.
     */
    private double offsetScore = 0.0;

    public ProfileHmmBuilder(String id, String name, String family, String source, Alphabet alphabet, String match, String insert, double lambdaMatch, double lambdaInsert, int[] transitionCounts, int[] emissionCounts, int[] columnCounts, int[] alignmentCounts, ProfileColumn[] segments) {
        this.name = name;
        this.family = family;
        this.source = source;
        this.alphabet = alphabet;
        this.lambdaMatch = lambdaMatch;
        this.lambdaInsert = lambdaInsert;

        this.transitionCounts = transitionCounts;
        // Parameter and field names differ here: emissionCounts is stored as pairCounts,
        // columnCounts as backgroundCounts and alignmentCounts as expectedCounts.
        this.pairCounts = emissionCounts;
        this.backgroundCounts = columnCounts;
        this.expectedCounts = alignmentCounts;
        this.segments = segments;
    }
    public String getName()
    {
        return name;
    }
    public String getFamily()
    {
        return family;
    }
    public String getSource()
    {
        return source;
    }
    public double getLambdaMatch()
    {
        return lambdaMatch;
    }
    public double getLambdaInsert()
    {
        return lambdaInsert;
    }
    public double getPairProbability()
    {
        // Gives the share of the first of the two weights. For example, scores 0 and -1000 give 1
        // / (1 + 0.5) ≈ 0.667.
        return scoreRatio(pairCounts[0], pairCounts[1]);
    }
    public Alphabet getAlphabet()
    {
        return alphabet;
    }
    /**
     * Creates the states first, then the transition list, then drops zero transitions. Each call
     * makes new states and models and leaves offsetScore at zero.
     */
    public NewHmm buildHmm()
    {
        // Background frequencies start uniform at 1/size, are weighted by the background scores
        // and renormalized. The result is the reference distribution for every column's emissions.
        final byte alphabetSize = alphabet.size();
        final double backgroundProbabilities[] = new double[alphabetSize];
        Arrays.fill(backgroundProbabilities, 1.0 / alphabetSize);
        final int segmentCount = segments.length;
        // Fixed states use indices 0 to 9. For each column i, the match state is at 10 + 3i, the
        // delete state at 11 + 3i and the insert state at 12 + 3i. The last column has no insert
        // state, so 9 + 3n slots cover every index used. For example, 2 columns give length 15:
        // column 0 uses 10, 11 and 12, and column 1 uses 13 and 14.
        final NewHmmState states[] = new NewHmmState[9 + 3*segmentCount];
        final NullModel nullModel = new NullModel();
        final double alignProbabilities[] = toNormalizedProbabilities(backgroundCounts, backgroundProbabilities);
        final SingleFrequencyModel alignModel = new SingleFrequencyModel(alignProbabilities);
        states[startState()] = new NewHmmState(nullModel);
        states[firstMatchState()] = new NewHmmState(nullModel);
        // States 2, 6 and 9 share one background emission model; the other fixed states use the
        // null model.
        states[firstInsertState()] = new NewHmmState(alignModel);
        states[firstDeleteState()] = new NewHmmState(nullModel);
        states[exitState()] = new NewHmmState(nullModel);
        states[loopState()] = new NewHmmState(nullModel);
        states[leftState()] = new NewHmmState(alignModel);
        states[finalState()] = new NewHmmState(nullModel);
        states[alignState()] = new NewHmmState(nullModel);
        states[wrapState()] = new NewHmmState(alignModel);
        for (int i = 0; i < segmentCount; i++)
        {
            final double emissionProbabilities[] = toNormalizedProbabilities(segments[i].getMatchScores(), alignProbabilities);
            final int matchState = matchStateIndex(i);
            final int deleteState = deleteStateIndex(i);
            states[matchState] = new NewHmmState(new SingleFrequencyModel(emissionProbabilities));
            states[deleteState] = new NewHmmState(nullModel);
            // Only columns before the last get an insert state, which matches the slot count
            // above.
            if (i < segmentCount - 1)
            {
                final int insertState = insertStateIndex(i);
                final double frequencyCounts[] = toNormalizedProbabilities(segments[i].getInsertScores(), alignProbabilities);
                final SingleFrequencyModel insertModel = new SingleFrequencyModel(frequencyCounts);
                states[insertState] = new NewHmmState(insertModel);
            }
        }
        final List transitions = new LinkedList();
        // Each column's score at index 7 sets how likely state 3 is to enter that column's match
        // state.
        final int[] endCounts = new int[segmentCount];
        for (int i = 0; i < segmentCount; i++)
            endCounts[i] = segments[i].getTransitionScores()[7];
        // alignEnd is the third entry of the normalized expected counts. It is the mass routed
        // through the delete chain, and the remaining 1 - alignEnd is spread over the columns by
        // the end counts.
        double alignEnd = toNormalizedProbabilities(expectedCounts, null)[2];
        // With offsetScore set, isSumNearOne accepts the end-count weights when they sum to about
        // 1 - alignEnd. It must be reset right after, so that later checks compare against one
        // again.
        offsetScore = alignEnd;
        final double endProbabilities[] = toNormalizedProbabilities(endCounts, null);
        offsetScore = 0.0;
        for (int i = 0; i < endProbabilities.length; i++)
            endProbabilities[i] *= 1.0 - alignEnd;

        transitions.add(new HmmTransition(startState(), firstMatchState(), 1.0));
        for (int i = 0; i < segmentCount; i++)
        {
            final int rowCounts[] = segments[i].getTransitionScores();
            // Uses row scores 0, 1, 2 and 8: to the next match, to this column's insert, to the
            // next delete, and to exit state 4. Each row therefore needs at least nine scores.
            final int counts[] = {
                rowCounts[0],
                rowCounts[1],
                rowCounts[2],
                rowCounts[8]
            };
            final double rowProbabilities[] = toNormalizedProbabilities(counts, null);
            if (i < segmentCount - 1)
            {
                transitions.add(new HmmTransition(matchStateIndex(i), matchStateIndex(i + 1), rowProbabilities[0]));
                transitions.add(new HmmTransition(matchStateIndex(i), insertStateIndex(i), rowProbabilities[1]));
                transitions.add(new HmmTransition(matchStateIndex(i), deleteStateIndex(i + 1), rowProbabilities[2]));
                // The insert state loops on itself with the remaining probability, so its two
                // outgoing transitions sum to one.
                final double insertToMatch = scoreRatio(rowCounts[3], rowCounts[4]);
                transitions.add(new HmmTransition(insertStateIndex(i), matchStateIndex(i + 1), insertToMatch));
                transitions.add(new HmmTransition(insertStateIndex(i), insertStateIndex(i), 1.0 - insertToMatch));
                final double deleteToMatch = scoreRatio(rowCounts[5], rowCounts[6]);
                transitions.add(new HmmTransition(deleteStateIndex(i), matchStateIndex(i + 1), deleteToMatch));
                transitions.add(new HmmTransition(deleteStateIndex(i), deleteStateIndex(i + 1), 1.0 - deleteToMatch));
                // Mass that reaches this delete state enters the next match with probability
                // deleteToMatch and continues down the chain otherwise. For example, alignEnd 0.1
                // and deleteToMatch 0.5 add 0.05 to column i + 1 and leave 0.05 for later columns.
                endProbabilities[i + 1] += alignEnd * deleteToMatch;
                alignEnd *= 1.0 - deleteToMatch;
            }
            else
            {
                // The last column's delete state has no next column and goes straight to the exit
                // state.
                transitions.add(new HmmTransition(deleteStateIndex(i), exitState(), 1.0));
            }
            transitions.add(new HmmTransition(matchStateIndex(i), exitState(), rowProbabilities[3]));
        }
        // transitionCounts holds four score pairs at indices 0 to 7, each turned into a two-way
        // split: state 4 between 5 and 8, state 8 between 3 and 9, state 1 between 3 and 2, and
        // state 5 between 7 and 6.
        final double exitToInsert = scoreRatio(transitionCounts[2], transitionCounts[3]);
        transitions.add(new HmmTransition(exitState(), loopState(), exitToInsert));
        transitions.add(new HmmTransition(exitState(), alignState(), 1.0 - exitToInsert));
        final double wrapToFirstDelete = scoreRatio(transitionCounts[6], transitionCounts[7]);
        transitions.add(new HmmTransition(wrapState(), alignState(), 1.0));
        transitions.add(new HmmTransition(alignState(), firstDeleteState(), wrapToFirstDelete));
        transitions.add(new HmmTransition(alignState(), wrapState(), 1.0 - wrapToFirstDelete));
        final double insertToDelete = scoreRatio(transitionCounts[0], transitionCounts[1]);
        transitions.add(new HmmTransition(firstInsertState(), firstMatchState(), 1.0));
        transitions.add(new HmmTransition(firstMatchState(), firstDeleteState(), insertToDelete));
        transitions.add(new HmmTransition(firstMatchState(), firstInsertState(), 1.0 - insertToDelete));
        final double leftToFinal = scoreRatio(transitionCounts[4], transitionCounts[5]);
        transitions.add(new HmmTransition(leftState(), loopState(), 1.0));
        transitions.add(new HmmTransition(loopState(), finalState(), leftToFinal));
        transitions.add(new HmmTransition(loopState(), leftState(), 1.0 - leftToFinal));
        // Dividing each entry by endSum below makes the transitions out of state 3 sum to one,
        // even when the warning is printed.
        double endSum = 0.0;
        for (int i = 0; i < segmentCount; i++)
            endSum += endProbabilities[i];

        if (!isSumNearOne(endSum))
            System.out.println(strings[1]);
        for (int i = 0; i < segmentCount; i++)
            transitions.add(new HmmTransition(firstDeleteState(), matchStateIndex(i), endProbabilities[i] / endSum));

        // Transitions whose probability is exactly zero are removed through the iterator before
        // the model is built.
        for (Iterator iterator = transitions.iterator(); iterator.hasNext();)
        {
            HmmTransition transition = (HmmTransition)iterator.next();
            if (transition.getProbability() == 0.0)
                iterator.remove();
        }

        // State 0 is passed as the start state and state 7 as the final state.
        return new NewHmm(states, (HmmTransition[])transitions.toArray(new HmmTransition[0]), startState(), finalState());
    }

    /**
     * Lets states with equal single frequency models share one model instance.
     */
    public void shareSingleFrequencyModels(NewHmm hmm) {
        // Kept sorted by ModelFrequencyComparator, so that binarySearch can find an earlier model
        // with the same frequencies.
        List models = new ArrayList<>();
        int n = hmm.getStateCount();
        for (int i = 0; i != n; i++) {
            ModelDescription model = hmm.getState(i).getModel();
            if (model instanceof SingleFrequencyModel) {
                SingleFrequencyModel sfModel = (SingleFrequencyModel) model;
                // On a hit, the state's model is replaced by the stored instance. Otherwise the
                // model is inserted at -(index + 1), so index -3 inserts at position 2 and the
                // list stays sorted.
                int index = Collections.binarySearch(models, sfModel, new ModelFrequencyComparator());
                if (index >= 0) {
                    // Prints whether the state already holds that same instance.
                    System.out.println(hmm.getState(i).getModel() == models.get(index));
                    hmm.getState(i).setModel((ModelDescription) models.get(index));
                }
                else {
                    models.add(-(index + 1), sfModel);
                }
            }
        }
    }

    public NewHmm buildNormalizedHmm()
    {
        // The background is recomputed exactly as in buildHmm, so each frequency is divided by the
        // same reference value.
        final NewHmm hmm = buildHmm();
        final byte alphabetSize = alphabet.size();
        final double backgroundProbabilities[] = new double[alphabetSize];
        Arrays.fill(backgroundProbabilities, 1.0 / alphabetSize);
        final double alignProbabilities[] = toNormalizedProbabilities(backgroundCounts, backgroundProbabilities);
        // buildHmm gives states 2, 6 and 9 one shared model instance. Recording each visited model
        // makes sure such a shared model is divided only once.
        Set set = new HashSet();
        for (int i = 0; i < hmm.getStateCount(); i++)
        {
            ModelDescription model = hmm.getState(i).getModel();
            if (set.contains(model))
                continue;
            if (model instanceof SingleFrequencyModel)
            {
                final SingleFrequencyModel frequencyModel = (SingleFrequencyModel)model;
                final double frequencies[] = frequencyModel.getFrequency();
                // The loop runs over the background length, so every frequency array must be at
                // least that long.
                for (int j = 0; j < alignProbabilities.length; j++)
                    frequencies[j] /= alignProbabilities[j];

            }
            set.add(model);
        }

        return hmm;
    }

    private int startState()
    {
        return 0;
    }

    private int firstMatchState()
    {
        return 1;
    }

    private int firstInsertState()
    {
        return 2;
    }

    private int firstDeleteState()
    {
        return 3;
    }

    private int exitState()
    {
        return 4;
    }

    private int loopState()
    {
        return 5;
    }

    private int leftState()
    {
        return 6;
    }

    private int finalState()
    {
        return 7;
    }

    private int alignState()
    {
        return 8;
    }

    private int wrapState()
    {
        return 9;
    }

    private int matchStateIndex(int column)
    {
        return 10 + 3 * column;
    }

    private int deleteStateIndex(int column)
    {
        return 11 + 3 * column;
    }

    private int insertStateIndex(int column)
    {
        return 12 + 3 * column;
    }

    /**
     * Turns scores into weights, multiplies each by the matching background entry when one is
     * given, and divides by the sum. For example, scores {0, 0} with no background give weights
     * {1, 1}, sum 2, a printed warning, and the result {0.5, 0.5}. An empty array comes back
     * empty.
     */
    private double[] toNormalizedProbabilities(int scores[], double backgroundProbabilities[])
    {
        double probabilities[] = new double[scores.length];
        for (int i = 0; i < probabilities.length; i++)
            probabilities[i] = scoreToWeight(scores[i]);

        if (backgroundProbabilities != null)
        {
            for (int i = 0; i < probabilities.length; i++)
                probabilities[i] *= backgroundProbabilities[i];

        }
        double sum = 0.0;
        for (int i = 0; i < probabilities.length; i++)
            sum += probabilities[i];

        if (!isSumNearOne(sum))
        {
            // The format pattern comes from strings[0]. The raw values are only printed, and the
            // normalization below still runs.
            DecimalFormat decimalFormat = new DecimalFormat(strings[0]);
            for (int i = 0; i < probabilities.length; i++)
                System.out.print(" " + decimalFormat.format(probabilities[i]));

            System.out.println();
        }
        for (int i = 0; i < probabilities.length; i++)
            probabilities[i] /= sum;

        return probabilities;
    }

    private double scoreToWeight(int score)
    {
        // For example, 1000 gives 2.0, 0 gives 1.0 and -1000 gives 0.5.
        return Math.pow(2D, score / 1000D);
    }

    private double scoreRatio(int scoreA, int scoreB)
    {
        double weightA = scoreToWeight(scoreA);
        double weightB = scoreToWeight(scoreB);
        // A mismatch only prints the two scores; the ratio is still returned.
        if (!isSumNearOne(weightA + weightB))
            System.out.println(scoreA + " " + scoreB);
        return weightA / (weightA + weightB);
    }

    private boolean isSumNearOne(double value)
    {
        // The tolerance is 0.001 on the absolute difference, and the difference is printed to
        // standard error when it is exceeded.
        double difference = Math.abs(value + offsetScore - 1.0D);
        if (difference > 0.001D)
        {
            System.err.println(difference);
            return false;
        } else
        {
            return true;
        }
    }

    private static final String strings[];

    // Decodes the scrambled string constants.
    static 
    {
        // Slot 0 holds the DecimalFormat pattern used in toNormalizedProbabilities. Slot 1 holds
        // the line printed when the end probabilities do not sum to one.
        String as[] = new String[2];
        char ac[] = "".toCharArray();
        int i = 0;
        while (i < ac.length)
        {
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5.
            switch(i % 5)
            {
            case 0:
                key = 38;
                break;

            case 1:
                key = 38;
                break;

            case 2:
                key = 47;
                break;

            case 3:
                key = 2;
                break;

            default:
                key = 88;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
            i++;
        }
        as[0] = (new String(ac)).intern();

        char ac1[] = "".toCharArray();
        int j = 0;
        while (j < ac1.length)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 38;
                break;

            case 1:
                key = 38;
                break;

            case 2:
                key = 47;
                break;

            case 3:
                key = 2;
                break;

            default:
                key = 88;
                break;
            }
            ac1[j] = (char)(ac1[j] ^ key);
            j++;
        }
        as[1] = (new String(ac1)).intern();
        // Assigned only after both entries are filled.
        strings = as;
    }
}
