package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;

import java.awt.Color;

/**
 * The colour panel's state: mode 1 colours by the structure (the nodes' appearances, else the
 * elements), mode 2 colours everything in the one colour held here.
 */
public class ColorModel extends SidePanelModel {
    private int mode = 1;
    private Color color = Color.ORANGE;
    private final RenderRefresher refresher;

    public ColorModel(RenderRefresher refresher) {
        this.refresher = refresher;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Color getColor() {
        return color;
    }

    /** A new colour shows at once while everything is drawn in it. */
    public void setColor(Color color) {
        this.color = color;
        if (mode == 2)
            refresher.refresh(true);
    }
}
