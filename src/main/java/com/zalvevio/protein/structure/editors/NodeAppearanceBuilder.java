/*
 * Collects optional display settings and copies only the ones that were set into a new
 * NodeAppearance. Int settings use -1, and Boolean or Color settings use null, to mean not set.
 * The setters can therefore be called in any order and for any subset, and unset values leave the
 * NodeAppearance as constructed. The static toggleState, shared by all builders, decides what
 * toAppearance applies: everything that is set while it is false, and only modelOpacity while it
 * is true. It flips after each call when ConfigFlags.active is true.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeAppearance;

import java.awt.Color;

public class NodeAppearanceBuilder {
	
	/**
	 * -1 means not set; any other value, 0 included, is applied, so passing -1 to a setter is the
	 * same as never calling it.
	 */
	private int atomSize = -1;
	private Color atomColor;
	private int atomOpacity = -1;
	/**
	 * Boxed so that null means not set, which is different from an explicit false.
	 */
	private Boolean displayAtoms;
	private Boolean atomSizeFlag;
	
	private int bondSize = -1;
	private Color bondColor;
	private int bondOpacity = -1;
	private Boolean displayBonds;

	private Color cartoonColor;
	private Boolean displayCartoon;
	private int cartoonOpacity = -1;
	/**
	 * Sent only together with displayPipes, and unchanged, so -1 reaches setDisplayPipes if
	 * setPipeSize was never called.
	 */
	private int pipeSize = -1;
	private Boolean displayPipes;
	private Boolean displayStickmodel;

	private int modelOpacity = -1;

	private Boolean multipleModelRandomColors;
	private Boolean displayMultipleModels;
	private Color modelColor;

    /**
     * Static, so every builder reads and flips the same value; toAppearance copies it into flag
     * once at the start of each call.
     */
    public static boolean toggleState;

        /**
         * Builds a new NodeAppearance on each call and calls a setter only for values that are
         * set. Example: with toggleState false and only atomSize 3 set, the result gets just
         * setAtomSize(3).
         */
        public NodeAppearance toAppearance() 
	{
            boolean flag = toggleState;
            NodeAppearance nodeAppearance = new NodeAppearance();
	    if(!flag) {
                if(atomSize != -1)
                    nodeAppearance.setAtomSize(atomSize);
                if(!flag)
                    if(atomOpacity != -1)
                        nodeAppearance.setAtomOpacity(atomOpacity);
            }
            // true maps to setAtomSizeBy(1), false maps to setAtomSizeBy(2), and null makes no
            // call.
            if(!flag && atomSizeFlag != null)
                if(atomSizeFlag.booleanValue()) {
                    nodeAppearance.setAtomSizeBy(1);
                    if(flag)
                        nodeAppearance.setAtomSizeBy(2);
                } else {
                    nodeAppearance.setAtomSizeBy(2);
                }
            if(!flag && atomColor != null)
                nodeAppearance.setAtomColor(atomColor);
            if(!flag && displayAtoms != null)
                nodeAppearance.setDisplayAtoms(displayAtoms.booleanValue());
            if(!flag && bondColor != null)
                nodeAppearance.setBondColor(bondColor);
            if(!flag) {
                if(bondSize != -1)
                    nodeAppearance.setBondSize(bondSize);
                if(!flag)
                    if(bondOpacity != -1)
                        nodeAppearance.setBondOpacity(bondOpacity);
            }
            if(!flag && displayBonds != null)
                nodeAppearance.setdisplayBonds(displayBonds.booleanValue());
            if(!flag && cartoonColor != null)
                nodeAppearance.setCartoonColor(cartoonColor);
            if(!flag && cartoonOpacity != -1)
                nodeAppearance.setCartoonOpacity(cartoonOpacity);
            if(!flag && displayCartoon != null)
                nodeAppearance.setDisplayCartoon(displayCartoon.booleanValue());
            if(!flag && displayStickmodel != null)
                nodeAppearance.setDisplayStickmodel(displayStickmodel.booleanValue());
            if(!flag && displayPipes != null)
                nodeAppearance.setDisplayPipes(displayPipes.booleanValue(), pipeSize);
            if(!flag && displayMultipleModels != null)
                nodeAppearance.setDisplayMultipleModels(displayMultipleModels.booleanValue());
            if(!flag && modelColor != null)
                nodeAppearance.setModelColor(modelColor);
            if(!flag && multipleModelRandomColors != null)
                nodeAppearance.setMultipleModelRandomColors(multipleModelRandomColors.booleanValue());
            // Applied whatever toggleState holds.
            if(modelOpacity != -1)
                nodeAppearance.setModelOpacity(modelOpacity);
            // Flipped after the appearance is built, so it affects only the next call, from any
            // builder.
            if(ConfigFlags.active)
                toggleState = !flag;
            return nodeAppearance;
        }

	public void setAtomColor(Color atomColor) {
		this.atomColor = atomColor;
	}

	public void setAtomSize(int atomSize) {
		this.atomSize = atomSize;
	}
	
	public void setAtomOpacity(int atomOpacity) {
		this.atomOpacity = atomOpacity;
	}
		
	public void setAtomSizeFlag(boolean atomSizeFlag){
		this.atomSizeFlag = atomSizeFlag;
	}

	public void setDisplayAtoms(boolean displayAtoms) {
		this.displayAtoms = displayAtoms;
	}

	public void setBondColor(Color bondColor) {
		this.bondColor = bondColor;
	}

	public void setBondOpacity(int bondOpacity) {
		this.bondOpacity = bondOpacity;
	}
	
	public void setDisplayBonds(boolean displayBonds) {
		this.displayBonds = displayBonds;
	}

	public void setCartoonColor(Color cartoonColor) {
		this.cartoonColor = cartoonColor;
	}

	public void setDisplayCartoon(boolean displayCartoon) {
		this.displayCartoon = displayCartoon;
	}
	
	public void setCartoonOpacity(int cartoonOpacity) {
		this.cartoonOpacity = cartoonOpacity;
	}
	
	public void setDisplayStickmodel(boolean displayStickmodel) {
		this.displayStickmodel = displayStickmodel;
	}

	public void setModelOpacity(int modelOpacity) {
		this.modelOpacity = modelOpacity;
	}

	public void setMultipleModelRandomColors(boolean multipleModelRandomColors) {
        this.multipleModelRandomColors = new Boolean(multipleModelRandomColors);
	}

	public void setDisplayMultipleModels(boolean displayMultipleModels) {
		this.displayMultipleModels = displayMultipleModels;
	}

	public void setPipeSize(int pipeSize) {
		this.pipeSize = pipeSize;
	}
	
	public void setDisplayPipes(boolean displayPipes) {
		this.displayPipes = displayPipes;
	}

	public void setModelColor(Color modelColor) {
		this.modelColor = modelColor;
	}
}
