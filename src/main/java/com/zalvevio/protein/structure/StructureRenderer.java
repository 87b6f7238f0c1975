package com.zalvevio.protein.structure;

import java.awt.Graphics2D;

/** Renderer interface */
public interface StructureRenderer {

    /** Draw the renderer */
    public void draw(Graphics2D g2, ViewTransform t, DepthCueing cue);

    /** Get the structure center */    
    public Vector3 getCenter();
}
