/*
 * Holds one profile hit: a protein sequence created through the session's sequence factory from
 * the name and label, plus a score, start and end positions, a description, a family and five
 * count arrays. The name is read back from that sequence, while the label, family and count arrays
 * are plain fields with setters.
 */
package com.zalvevio.protein.algorithms;

import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

public class ProfileEntry
{
    private final ProteinSequence sequence;
    private String label;
    private int score;
    private int start;
    private int end;
    private String description;
    private String family;
    /**
     * The five count arrays start as null and stay null until their setters run. Setters keep the
     * caller's array reference, so later changes made by the caller show through the getters.
     */
    private int transitionCounts[];
    private int emissionCounts[];
    private int matchCounts[];
    private int insertCounts[];
    private int deleteCounts[];
    public ProfileEntry(String name, String family, String description, String label, int start, int end, int score)
    {
        // The sequence is built once from the constructor's name and label. Later setLabel calls
        // change only the label field, not this sequence, while getName always reads from the
        // sequence.
        sequence = (ProteinSequence)FactoryManager.getInstance().getSequenceFactory().createSequence(name, label, AlphabetTools.PROTEINTYPE);
        this.score = score;
        this.label = label;
        this.start = start;
        this.end = end;
        this.description = description;
        this.family = family;
    }
    public String getName()
    {
        return sequence.getName();
    }
    public void setLabel(String label)
    {
    	this.label = label;
	}
    public String getLabel()
    {
        return label;
    }
    /**
     * The score is stored as an int and widened to double on return, so 42 becomes 42.0.
     */
    public double getScore()
    {
        return score;
    }
    public int getStart()
    {
        return start;
    }
    public int getEnd()
    {
        return end;
    }
    public String getDescription()
    {
        return description;
    }
    public void setFamily(String family)
    {
    	this.family = family;
	}
    public String getFamily()
    {
        return family;
    }
    public void setMatchCounts(int[] matchCounts)
    {
    	this.matchCounts = matchCounts;
    }
    public int[] getTransitionCounts()
    {
        return transitionCounts;
    }
    public void setInsertCounts(int[] insertCounts)
    {
    	this.insertCounts = insertCounts;
    }
    public int[] getEmissionCounts()
    {
        return emissionCounts;
    }
    public void setDeleteCounts(int[] deleteCounts)
    {
    	this.deleteCounts = deleteCounts;
    }
    public int[] getDeleteCounts()
    {
        return deleteCounts;
    }
    public void setTransitionCounts(int[] transitionCounts)
    {
    	this.transitionCounts = transitionCounts;
    }
    public int[] getInsertCounts()
    {
        return insertCounts;
    }
    public void setEmissionCounts(int[] emissionCounts)
    {
    	this.emissionCounts = emissionCounts;
    }
    public int[] getMatchCounts()
    {
        return matchCounts;
    }
}
