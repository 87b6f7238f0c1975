package com.zalvevio.protein.structure.editors;

/**
 * Redraws the view after the colour panel changed how it is coloured.
 */
public interface RenderRefresher {

    /**
     * @param uniform whether everything now takes the colour model's one colour
     */
    void refresh(boolean uniform);
}
