package com.zalvevio.protein.structure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

// Class implementing a shaded triangular patch.

public class ShadedTriangle implements StructureRenderer {
    
    public VectorPair vertexA;
    public VectorPair vertexB;
    public VectorPair vertexC;
    /**
     * The centroid of the three vertex positions. getCenter returns it, and draw uses it as the
     * triangle's position for lighting and fog.
     */
    private Vector3 centroid;
    public Color color;

    public ShadedTriangle(VectorPair vertexA, VectorPair vertexB, VectorPair vertexC, Color color) {
        
        this.vertexA = vertexA;
        this.vertexB = vertexB;
        this.vertexC = vertexC;
        centroid = vertexA.first.add(vertexB.first).add(vertexC.first);
        centroid.scale(1.0 / 3.0);
        this.color = color;
    }
    
    public void draw(Graphics2D gc, ViewTransform transform, DepthCueing lighting) {
        
        ScreenPoint screenA = transform.project(vertexA.first);
        ScreenPoint screenB = transform.project(vertexB.first);
        ScreenPoint screenC = transform.project(vertexC.first);
        
        // Z of the screen-space cross product. A positive value culls the triangle by its winding;
        // zero (edge-on) is still drawn.
        double screenDet = (screenC.screenX - screenB.screenX)*(screenB.screenY - screenA.screenY) -
                           (screenC.screenY - screenB.screenY)*(screenB.screenX - screenA.screenX);
        if (screenDet > 0) return;
        
        Vector3 center = transform.transform(centroid);
        Vector3 normal = transform.transform(vertexB.first.subtract(vertexA.first).unitCross(vertexB.first.subtract(vertexC.first)));
        float light = 0.0f;        
        AtomMarker[] markers = lighting.getMarkers();
        for (int i = 0; i < markers.length; i++) {
            Vector3 e = markers[i].getPosition();
            double cosangle = 1.0;
            if (e != null) {
                Vector3 toMarker = center.subtract(e);
                // Cosine between the face normal and the direction from the marker to the centroid.
                // A marker with no position counts fully. One exactly at the centroid gives 0/0 =
                // NaN, which fails the test below and adds nothing.
                cosangle = normal.dot(toMarker) / toMarker.length();
            }
            if (cosangle > 0.0) light += cosangle * markers[i].getRadius();
        }
        light *= lighting.fogFactor(center);
        // getComponents includes alpha as a fourth value. It is scaled too, but the three-argument
        // Color drops it, so the fill is opaque.
        float[] components = color.getComponents(null);
        for (int i = 0; i < components.length; i++) {
            components[i] *= light;
            // Several markers can push light above 1, and the float Color constructor rejects
            // components above 1.
            if (components[i] > 1.0f) components[i] = 1.0f;
        }
        Color shaded = new Color(components[0], components[1], components[2]);
        
        GeneralPath path = new GeneralPath();
        path.moveTo((float) screenA.screenX, (float) screenA.screenY);
        path.lineTo((float) screenB.screenX, (float) screenB.screenY);
        path.lineTo((float) screenC.screenX, (float) screenC.screenY);
        path.closePath();
        gc.setColor(shaded);
        gc.fill(path);
    }
    
    public Vector3 getCenter() {
        return centroid;
    }
}
