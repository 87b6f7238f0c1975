package com.zalvevio.protein.structure;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.base.math.matrix.SimpleMatrix;
import com.zalvevio.api.base.tools.Platform;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

// Component that renders protein structures.

public class ProteinViewer2 extends JPanel {

    private static final long serialVersionUID = -7383713503047277776L;

    private RenderGroup scene;
    private ViewTransform transform = new ViewTransform(new SimpleMatrix(3));
    private DepthCueing lighting;
    private double offsetX = 0.0;
    private double offsetY = 0.0;
    private double zoom = 12;
    
    public ProteinViewer2(RenderGroup scene, DepthCueing lighting) {
        
        setBackground(Color.BLACK);
        this.scene = scene;
        this.lighting = lighting;
        
        MouseInputAdapter mouseListener = new MouseInputAdapter() {
            
            private int lastX, lastY;
            // 0 = rotate, 1 = pan (shift), 2 = zoom (control/command)
            private int mouseMode;

            @Override
            public void mousePressed(MouseEvent event) {
                // The mode is fixed at press time and kept for the whole drag. Shift wins over
                // control/command.
                int x = event.getX();
                int y = event.getY();
                lastX = x;
                lastY = y;
                if (event.isShiftDown()) {
                    mouseMode = 1;
                    return;
                }
                if (Platform.isControlOrCommandDown(event)) {
                    mouseMode = 2;
                    return;
                }
                mouseMode = 0;
            }

            @Override
            public void mouseDragged(MouseEvent event) {
                int x = event.getX();
                int y = event.getY();
                if (mouseMode == 0) {
                    Matrix t = transform.getMatrix();
                    // The angle in radians shrinks as zoom grows: at the default zoom of 12, a
                    // 240-pixel drag turns 1 radian.
                    t.multiplyLeft(ViewTransform.rotationY((x - lastX) / 20.0 / zoom));
                    t.multiplyLeft(ViewTransform.rotationX((y - lastY) / 20.0 / zoom));
                } else if (mouseMode == 1) {
                    // Divided by zoom because paint applies the offset after scaling, so the scene
                    // follows the cursor pixel for pixel.
                    offsetX += (x - lastX) / zoom;
                    offsetY += (y - lastY) / zoom;
                } else if (mouseMode == 2) {
                    // Exponential, so zoom stays positive and steps compose. Dragging 100 pixels
                    // up multiplies zoom by e ≈ 2.72; the same distance down divides by it.
                    double scale = Math.exp((lastY - y) / 100.0);
                    zoom *= scale;
                }
                
                repaint();
                // Deltas are per event, so the reference point moves with each drag step.
                lastX = x;
                lastY = y;
            }
        };
        
        this.addMouseListener(mouseListener);
        this.addMouseMotionListener(mouseListener);
        
    }
    
    @Override
    public void paint (Graphics g) {
        // Clears the previous frame with the black background.
        super.paint(g);
        Graphics2D gc = (Graphics2D) g;
        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // Order matters: the origin moves to the panel centre, then zoom applies, then the pan
        // offset in scene units.
        gc.translate(this.getWidth() / 2, this.getHeight() / 2);
        gc.scale(zoom, zoom);
        gc.translate(offsetX, offsetY);
        scene.draw(gc, transform, lighting);
    }
    
    public void setScene(RenderGroup scene) {
        this.scene = scene;
    }

}
