/*
 * Orders single frequency models lexicographically by their frequency arrays, so that models with
 * equal frequencies compare as 0 and a binary search can find them.
 */
package com.zalvevio.protein.algorithms;

import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;

import java.util.Comparator;

class ModelFrequencyComparator implements Comparator<SingleFrequencyModel> {
    @Override
    public int compare(SingleFrequencyModel a, SingleFrequencyModel b) {
        double[] fA = a.getFrequency();
        double[] fB = b.getFrequency();
        // The loop length comes from a's array, so b's array must be at least as long.
        for (int j = 0; j != fA.length; j++) {
            int c = Double.compare(fA[j], fB[j]);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
