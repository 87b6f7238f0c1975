package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Bond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeAppearance;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;

import java.awt.Color;

import javax.vecmath.Color4f;

/**
 * Finds the colour of a node in a renderer: the colour model's one colour in its second mode;
 * else the colour that the node's appearance sets for what the renderer draws (the cartoon colour
 * for the cartoon, the atom colour for atoms and spheres, the bond colour otherwise); else an
 * element colour for an atom and the first atom's colour for a bond.
 */
public class ColorResolver {

    public static Color4f resolve(StructureNode node, AbstractStructureRenderer renderer)
        throws InvalidNodeException, MissingColorException
    {
        if (node == null || node.getType() == 5)
            throw new InvalidNodeException();
        ColorModel model = renderer.renderContext.getColorModel();
        if (model.getMode() == 2)
            return toColor4f(model.getColor());
        NodeAppearance appearance = node.getNodeAppearance();
        Color color = null;
        if (appearance != null) {
            if (renderer.getKind() == 2)
                color = appearance.getCartoonColor();
            else if (renderer.getKind() == 0 || node.getType() == 2)
                color = appearance.getAtomColor();
            else
                color = appearance.getBondColor();
        }
        if (color != null)
            return toColor4f(color);
        if (node.getType() == 2)
            return elementColor(((Atom) node).getSymbol());
        if (node.getType() == 1)
            return resolve(((Bond) node).getAtom1(), renderer);
        throw new MissingColorException();
    }

    private static Color4f elementColor(String symbol) {
        switch (symbol == null ? "" : symbol.toUpperCase()) {
        case "C": return new Color4f(0.6f, 0.6f, 0.6f, 1f);
        case "N": return new Color4f(0.2f, 0.3f, 1f, 1f);
        case "O": return new Color4f(1f, 0.1f, 0.1f, 1f);
        case "S": return new Color4f(1f, 0.9f, 0.2f, 1f);
        case "H": return new Color4f(1f, 1f, 1f, 1f);
        default: return new Color4f(1f, 0.5f, 0.8f, 1f);
        }
    }

    static Color4f toColor4f(Color color) {
        float[] rgba = color.getRGBComponents(null);
        return new Color4f(rgba[0], rgba[1], rgba[2], rgba[3]);
    }
}
