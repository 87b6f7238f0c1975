package com.zalvevio.protein.structure.editors;

import javax.vecmath.Point3d;

/**
 * What the renderers of one editor share: the colour model, the structure's centre (the origin
 * of the scene) and how far the drawn structure reaches from it.
 */
public class RenderContext {
    private final ColorModel colorModel;
    private final Point3d center;
    private double extent;

    public RenderContext(ColorModel colorModel, Point3d center) {
        this.colorModel = colorModel;
        this.center = center;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public Point3d getCenter() {
        return center;
    }

    public double getExtent() {
        return extent;
    }

    void extend(double distance) {
        extent = Math.max(extent, distance);
    }
}
