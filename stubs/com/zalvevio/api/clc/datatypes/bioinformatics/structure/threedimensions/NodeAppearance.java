package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

import java.awt.Color;

/**
 * Stand-in for the host's structure data model: how a node is shown. Unset values are -1, null or
 * unset; the getters that take true fall back to the defaults below where nothing is set.
 */
public class NodeAppearance
{
	public static final Boolean DEFAULT_ATOM_DISPLAY = Boolean.TRUE;
	public static final Boolean DEFAULT_BOND_DISPLAY = Boolean.TRUE;
	public static final Boolean DEFAULT_STICKMODEL_DISPLAY = Boolean.FALSE;
	public static final Boolean DEFAULT_CARTOON_DISPLAY = Boolean.TRUE;
	public static final int DEFAULT_ATOM_SIZE = 25;

	private int atomSize = -1, atomOpacity = -1, atomSizeBy = -1, bondSize = -1, bondOpacity = -1;
	private int cartoonOpacity = -1, pipeSize = -1, modelOpacity = -1;
	private Color atomColor, bondColor, cartoonColor, modelColor;
	private Boolean displayAtoms, displayBonds, displayCartoon, displayStickmodel, displayPipes;
	private Boolean displayMultipleModels, multipleModelRandomColors;

	private static boolean value (Boolean set, boolean useDefault, Boolean fallback)
	{
		if (set != null)
			return set.booleanValue();
		return useDefault && fallback.booleanValue();
	}

	public int getAtomSize (boolean useDefault)
	{
		return atomSize != -1 || !useDefault ? atomSize : DEFAULT_ATOM_SIZE;
	}

	public boolean displayAtoms (boolean useDefault)
	{
		return value(displayAtoms, useDefault, DEFAULT_ATOM_DISPLAY);
	}

	public boolean displayBonds (boolean useDefault)
	{
		return value(displayBonds, useDefault, DEFAULT_BOND_DISPLAY);
	}

	public boolean displayStickmodel (boolean useDefault)
	{
		return value(displayStickmodel, useDefault, DEFAULT_STICKMODEL_DISPLAY);
	}

	public boolean displayCartoon (boolean useDefault)
	{
		return value(displayCartoon, useDefault, DEFAULT_CARTOON_DISPLAY);
	}

	public Color getAtomColor ()
	{
		return atomColor;
	}

	public Color getBondColor ()
	{
		return bondColor;
	}

	public Color getCartoonColor ()
	{
		return cartoonColor;
	}

	public void setAtomSize (int atomSize) { this.atomSize = atomSize; }
	public void setAtomOpacity (int atomOpacity) { this.atomOpacity = atomOpacity; }
	public void setAtomSizeBy (int atomSizeBy) { this.atomSizeBy = atomSizeBy; }
	public void setAtomColor (Color atomColor) { this.atomColor = atomColor; }
	public void setDisplayAtoms (boolean display) { this.displayAtoms = display; }
	public void setBondColor (Color bondColor) { this.bondColor = bondColor; }
	public void setBondSize (int bondSize) { this.bondSize = bondSize; }
	public void setBondOpacity (int bondOpacity) { this.bondOpacity = bondOpacity; }
	public void setdisplayBonds (boolean display) { this.displayBonds = display; }
	public void setCartoonColor (Color cartoonColor) { this.cartoonColor = cartoonColor; }
	public void setCartoonOpacity (int cartoonOpacity) { this.cartoonOpacity = cartoonOpacity; }
	public void setDisplayCartoon (boolean display) { this.displayCartoon = display; }
	public void setDisplayStickmodel (boolean display) { this.displayStickmodel = display; }
	public void setDisplayPipes (boolean display, int pipeSize) { this.displayPipes = display; this.pipeSize = pipeSize; }
	public void setDisplayMultipleModels (boolean display) { this.displayMultipleModels = display; }
	public void setModelColor (Color modelColor) { this.modelColor = modelColor; }
	public void setMultipleModelRandomColors (boolean random) { this.multipleModelRandomColors = random; }
	public void setModelOpacity (int modelOpacity) { this.modelOpacity = modelOpacity; }
}
