/*
 * Wraps either a StructureInfo or a StructureNode so that it shows as a readable label, for
 * example in a tree. toString returns a StructureInfo's name. For a node it joins the node's text
 * type and type-specific fields with fragments from the labels array. The public static opaqueFlag
 * is shared by every wrapper and changes which path both toString and getNode take. getNode
 * returns the wrapped object only when it is one of the two expected kinds.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.ActiveSite;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Bond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.DisulfideBond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Heterogen;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Linkage;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Molecule;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeCollection;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Residue;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureInfo;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;

public class NodeWrapper {

    /**
     * Five label fragments, filled once by the static block. Index 3 is the whole Molecule label,
     * index 0 starts a linkage label, and indexes 1, 2 and 4 sit between fields.
     */
    private static final String[] labels;
    private Object        wrapped;
    public NodeWrapper( Object wrapped )
    {
        this.wrapped = wrapped;
    }

/**
 * Returns string description.
 * 
 * @return   a string description of the object
 */
    @Override
    public String toString()
    {
        boolean isStructureNode;
        Object node = null;
        // A StructureInfo returns its name at once, before any node handling.
        if ( !NodeWrapper.opaqueFlag && wrapped instanceof StructureInfo )
            return ((StructureInfo)wrapped).getName();
        // With opaqueFlag set, node is only filled for a StructureInfo. Otherwise it is filled for
        // any StructureNode and stays null for anything else.
        if ( NodeWrapper.opaqueFlag ) 
            isStructureNode = wrapped instanceof StructureInfo;
        else
            isStructureNode = wrapped instanceof StructureNode;
        if ( isStructureNode )
            node = (StructureNode)wrapped;
        String text = new String();
        if ( NodeWrapper.opaqueFlag )
        {
            if ( node instanceof Residue )
            {
                text = labels[0] + ((Linkage) (node)).getFromRes();
                text += ((Linkage) (node)).getFromSeqNum() + labels[4];
                text += ((Linkage) (node)).getToRes();
                text += ((Linkage) (node)).getToSeqNum();
            }
        }
        else
        {
            // The type tests run in a fixed order and each match returns, so a class that passes
            // more than one test gets the label of the earliest test.
            if ( node instanceof Residue )
            {
                text = ((StructureNode) (node)).getTextType() + labels[1];
                text += ((StructureNode) (node)).getSeqNum() + labels[2];
                text += ((NodeCollection) (node)).getLongName();
                return text;
            }
            if ( node instanceof Heterogen )
            {
                text = ((StructureNode) (node)).getTextType() + labels[1];
                // A sequence number of -1 is left out, so such a heterogen shows only its text
                // type, a separator and its short name.
                if ( ((Heterogen) (node)).getSeqNum() != -1 )
                    text += ((NodeCollection) (node)).getSeqNum() + labels[2];
                text += ((NodeCollection) (node)).getShortName();
                return text;
            }
            if ( node instanceof Bond )
            {
                text = ((StructureNode) (node)).getTextType() + labels[1];
                // A bond shows the positions of both of its atoms, with labels[4] between them.
                text += ((Bond) (node)).getAtom1().getPos() + labels[4];
                text += ((Bond) (node)).getAtom2().getPos();
                return text;
            }
            if ( node instanceof Subunit )
            {
                // A subunit label starts with its id rather than its text type, and labels[2]
                // separates all three fields.
                text = ((StructureNode) (node)).getId() + labels[2];
                text += ((StructureNode) (node)).getTextType() + labels[2];
                text += ((Subunit) (node)).getUnitType();
                return text;
            }
            if ( node instanceof ActiveSite )
            {
                text = ((StructureNode) (node)).getTextType() + labels[2];
                text += ((StructureNode) (node)).getDescription();
                return text;
            }
            if ( node instanceof DisulfideBond )
            {
                text = ((StructureNode) (node)).getTextType() + labels[2];
                text += ((DisulfideBond) (node)).getFromChain() + labels[4];
                text += ((DisulfideBond) (node)).getToChain();
                return text;
            }
            if ( node instanceof Atom )
            {
                text = ((StructureNode) (node)).getTextType() + labels[2];
                text += ((Atom) (node)).getPos();
                return text;
            }
            // Every Molecule gets the same fixed label, whatever its contents.
            if ( node instanceof Molecule )
            {
                text = labels[3];
                return text;
            }
            if ( node instanceof Linkage )
            {
                text = labels[0] + ((Linkage) (node)).getFromRes();
                text += ((Linkage) (node)).getFromSeqNum() + labels[4];
                text += ((Linkage) (node)).getToRes();
                text += ((Linkage) (node)).getToSeqNum();
                return text;
            }
        }
        // Any StructureNode that matched none of the tests gets its text type and sequence number,
        // joined by labels[1].
        text = ((StructureNode) (node)).getTextType() + labels[1];
        text += ((StructureNode) (node)).getSeqNum();
        
        return text;
    }

/**
 * Returns the node. (Note: The node can either be a
 *         StructureNode or a StructureInfo.)
 * 
 * @return   The node value
 */
    public Object getNode(){
        // A StructureNode is returned whatever opaqueFlag holds. A StructureInfo is returned only
        // when the flag is clear, and any other wrapped object yields null.
        if ( wrapped instanceof StructureNode )
            return (StructureNode) wrapped;
        if ( !NodeWrapper.opaqueFlag && wrapped instanceof StructureInfo )
            return (StructureInfo) wrapped;
        return null;
    }

    /**
     * Static, so setting it changes the behaviour of every NodeWrapper at once.
     */
    public static boolean opaqueFlag;

    // Unmasks the label strings.
    static 
    {
        // toString reads indexes 0 to 4, so exactly five strings must be built here. Each is
        // interned so that equal labels share one instance.
        String strings[] = new String[5];
        int mask[] = { 63, 108, 41, 21, 6 };

        char chars[] = "".toCharArray();
        for(int k = 0; k < chars.length; k++)
            chars[k] = (char)(chars[k] ^ mask[k % 5]);
        strings[0] = new String(chars).intern();

        chars = "".toCharArray();
        for(int k = 0; k < chars.length; k++)
            chars[k] = (char)(chars[k] ^ mask[k % 5]);
        strings[1] = new String(chars).intern();

        chars = "".toCharArray();
        for(int k = 0; k < chars.length; k++)
            chars[k] = (char)(chars[k] ^ mask[k % 5]);
        strings[2] = new String(chars).intern();

        chars = "".toCharArray();
        for(int k = 0; k < chars.length; k++)
            chars[k] = (char)(chars[k] ^ mask[k % 5]);
        strings[3] = new String(chars).intern();

        chars = "".toCharArray();
        for(int k = 0; k < chars.length; k++)
            chars[k] = (char)(chars[k] ^ mask[k % 5]);
        strings[4] = new String(chars).intern();

        labels = strings;
    }
}
