/*
 * Draws a protein chain as a scene in a Swing panel and lets the user rotate, pan and zoom it by
 * dragging the mouse. A press picks the drag mode from the modifier keys. Each drag then changes
 * the view state held in the fields (transform matrix, offsets, zoom), and paint applies that
 * state before handing the graphics to the scene. The static main builds a demo: it centers a
 * built-in coordinate table, gives each index a structure type from fixed ranges, then builds and
 * colors a ribbon. Typing a digit key rebuilds the ribbon in another mode.
 */
package com.zalvevio.protein.structure;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.base.math.matrix.SimpleMatrix;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.clc.graphics.components.ColorGradientManager;
import com.zalvevio.protein.structure.StructureBuilder.AtomType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

// Component that renders protein structures.

public class ProteinViewer extends JPanel {

    private static final long serialVersionUID = -7383713503047277776L;

    /**
     * Scene drawn by paint; replaced through setScene when the ribbon is rebuilt.
     */
    private RenderGroup scene;
    /**
     * View rotation shared by paint and the drag handler; rotation drags compose onto its matrix,
     * so turns add up across drags.
     */
    private ViewTransform transform = new ViewTransform(new SimpleMatrix(3));
    private DepthCueing lighting;
    /**
     * Pan offsets, in scene units rather than pixels, because paint applies them after scaling by
     * zoom.
     */
    private double offsetX = 0.0;
    private double offsetY = 0.0;
    /**
     * Pixels per scene unit; only multiplied by positive factors, so it stays above zero and the
     * divisions by zoom in the drag handler are defined.
     */
    private double zoom = 12;
    
    public ProteinViewer(RenderGroup scene, DepthCueing lighting) {
        
        setBackground(Color.BLACK);
        this.scene = scene;
        this.lighting = lighting;
        
        // One adapter serves both listener roles, so press and drag share lastX, lastY and
        // mouseMode.
        MouseInputAdapter mouseListener = new MouseInputAdapter() {
            
            private int lastX, lastY;
            // 0 = rotate, 1 = pan (shift), 2 = zoom (control/command)
            private int mouseMode;

            @Override
            public void mousePressed(MouseEvent event) {
                int x = event.getX();
                int y = event.getY();
                // Storing the press point makes the first drag delta measure from where the button
                // went down.
                lastX = x;
                lastY = y;
                // Shift is tested before control or command, so holding both pans; the mode chosen
                // here lasts for the whole drag even if the keys are released.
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
                    // The angle shrinks as zoom grows, so a drag turns the view by a similar
                    // on-screen amount at any zoom: 24 px at zoom 12 gives 24 / 20 / 12 = 0.1.
                    t.multiplyLeft(ViewTransform.rotationY((x - lastX) / 20.0 / zoom));
                    t.multiplyLeft(ViewTransform.rotationX((y - lastY) / 20.0 / zoom));
                } else if (mouseMode == 1) {
                    // Dividing by zoom converts pixels to scene units so the image follows the
                    // pointer: 12 px at zoom 12 adds 1 unit, which paint then draws 12 px further.
                    offsetX += (x - lastX) / zoom;
                    offsetY += (y - lastY) / zoom;
                } else if (mouseMode == 2) {
                    // Exponential scaling keeps zoom positive and makes opposite drags cancel:
                    // dragging up 100 px multiplies zoom by e (about 2.718), dragging back down
                    // 100 px divides by e.
                    double scale = Math.exp((lastY - y) / 100.0);
                    zoom *= scale;
                }
                
                // The last position is updated after every event, so each drag applies only the
                // movement since the previous one.
                repaint();
                lastX = x;
                lastY = y;
            }
        };
        
        // Presses arrive through the mouse listener and drags through the motion listener, so both
        // registrations are needed.
        this.addMouseListener(mouseListener);
        this.addMouseMotionListener(mouseListener);
        
    }
    
    @Override
    public void paint (Graphics g) {
        super.paint(g);
        Graphics2D gc = (Graphics2D) g;
        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // Order matters: the origin moves to the panel center, then scales by zoom, then shifts by
        // the offsets, so the offsets count in scene units and zoom stays centered on the panel.
        gc.translate(this.getWidth() / 2, this.getHeight() / 2);
        gc.scale(zoom, zoom);
        gc.translate(offsetX, offsetY);
        scene.draw(gc, transform, lighting);
    }
    
    /**
     * Does not repaint; the caller must call repaint, as the key handler in main does.
     */
    public void setScene(RenderGroup scene) {
        this.scene = scene;
    }

    public static void main(String[] args) {
        Vector3[] coords = loadCoordinates();
        AtomType[] types = assignTypes(coords);

        // Mode 0 matches pressing the '0' key, and the arguments follow the same
        // copy-and-fresh-array pattern as each key rebuild.
        RenderGroup mesh = StructureBuilder.buildRibbon(coords.clone(), new Vector3[coords.length], types, 0);
        
        colorize(mesh, types);

        AtomMarker mark1 = new AtomMarker(new Vector3(-200, -500, 200), 1.0, Color.WHITE);
        AtomMarker mark2 = new AtomMarker(new Vector3(0, -50, 500), 1.0, Color.WHITE);
        // The third marker has no position, unlike the first two.
        AtomMarker mark3 = new AtomMarker(null, 0.3, Color.WHITE);

        DepthCueing cue = new DepthCueing(new AtomMarker[]{mark1, mark2, mark3});

        // Declared final so the key handler below can call setScene and repaint on it.
        final ProteinViewer viewer = new ProteinViewer(mesh, cue);
        
        JFrame win = new JFrame();
        win.getContentPane().add(viewer);
        viewer.setPreferredSize(new Dimension(800, 600));
        win.pack();
        win.setVisible(true);
        win.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // switch rendering modes with keys 0-3
        win.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                char key = evt.getKeyChar();
                int mode;
                
                if (key == '0') mode = 0;
                else if (key == '1') mode = 1;
                else if (key == '2') mode = 2;
                else if (key == '3') mode = 3;
                else return;
                
                // buildRibbon smooths sheet positions and fills the side-chain array in place, so
                // each rebuild gets a copy of coords and a fresh empty array: only the mode differs
                // between presses.
                RenderGroup grp = StructureBuilder.buildRibbon(coords.clone(), new Vector3[coords.length], types, mode);
                colorize(grp, types);
                viewer.setScene(grp);
                viewer.repaint();
            }
        });
    }

    /**
     * Needs at least 165 points, since the last fill ends at index 165 and Arrays.fill throws
     * ArrayIndexOutOfBoundsException otherwise. The ranges are half-open, so 2 to 9 covers indices
     * 2 through 8. Sheet fills run after helix fills and would win on any overlap. Every index
     * outside all ranges stays COIL.
     */
    public static AtomType[] assignTypes(Vector3[] pts) {
        AtomType[] tp = new AtomType[pts.length];
        
        // mark all as coil first
        Arrays.fill(tp, StructureBuilder.COIL);
        
        // alpha helices (residue index ranges)
        Arrays.fill(tp, 2, 9, StructureBuilder.HELIX);
        Arrays.fill(tp, 23, 35, StructureBuilder.HELIX);
        Arrays.fill(tp, 35, 39, StructureBuilder.HELIX);
        Arrays.fill(tp, 47, 50, StructureBuilder.HELIX);
        Arrays.fill(tp, 52, 61, StructureBuilder.HELIX);
        Arrays.fill(tp, 80, 83, StructureBuilder.HELIX);
        Arrays.fill(tp, 83, 92, StructureBuilder.HELIX);
        Arrays.fill(tp, 116, 128, StructureBuilder.HELIX);
        Arrays.fill(tp, 145, 165, StructureBuilder.HELIX);
        
        // beta strands
        Arrays.fill(tp, 13, 19, StructureBuilder.SHEET);
        Arrays.fill(tp, 42, 46, StructureBuilder.SHEET);
        Arrays.fill(tp, 65, 72, StructureBuilder.SHEET);
        Arrays.fill(tp, 100, 108, StructureBuilder.SHEET);
        Arrays.fill(tp, 131, 133, StructureBuilder.SHEET);
        Arrays.fill(tp, 137, 141, StructureBuilder.SHEET);
        
        return tp;
    }
    
    /**
     * Runs the gradient pass first and the segment pass second, so the per-segment colors are the
     * last applied. Expects one type per point, as assignTypes returns.
     */
    static void colorize(RenderGroup grp, AtomType[] tp) {
        // base colors from a gradient
        StructureBuilder.colorByGradient(grp, ColorGradientManager.getGradients()[18]);
        
        // coil is drawn white, other entries stay null
        Color[] clrs = new Color[tp.length];
        for (int j = 0; j < tp.length; j++) {
            if (tp[j] == StructureBuilder.COIL) clrs[j] = Color.WHITE;
        }
        StructureBuilder.colorBySegments(grp, clrs);
    }
    
    /** Returns the built-in coordinates, centered at the origin */
    public static Vector3[] loadCoordinates() {
        double[] xcoords = {4.667, 3.671, 5.360, 2.063, 0.416, 3.288, 2.973, -0.822, -0.558, 2.234, 0.855, 3.541, 2.769, 6.377, 8.677, 12.335, 14.063, 17.832, 20.084, 23.348, 26.522, 28.686, 25.861, 25.865, 22.455, 21.038, 22.140, 20.688, 17.435, 17.287, 17.853, 15.123, 12.628, 13.162, 12.783, 9.203, 8.139, 9.404, 6.692, 3.730, 4.210, 5.683, 8.209, 10.258, 13.320, 13.375, 15.642, 13.897, 15.291, 13.024, 9.901, 8.118, 8.094, 5.199, 3.253, 3.912, 0.528, -1.196, 0.502, -2.415, -4.485, -2.468, -3.326, -0.433, 1.767, 5.232, 8.005, 11.604, 14.567, 18.186, 20.192, 23.928, 25.463, 28.258, 30.201, 29.350, 26.532, 25.002, 22.644, 23.807, 23.283, 20.189, 18.539, 19.110, 15.631, 14.095, 16.228, 15.215, 11.547, 11.689, 13.014, 10.384, 7.280, 4.469, 2.316, 0.489, 1.857, -0.732, -1.351, 2.191, 4.283, 8.041, 11.427, 14.910, 18.316, 21.188, 24.570, 27.410, 30.908, 31.524, 34.843, 33.146, 31.691, 28.290, 27.703, 24.637, 23.244, 21.020, 19.505, 18.901, 17.251, 14.859, 13.838, 13.147, 11.455, 8.993, 7.757, 7.468, 5.321, 2.878, 4.162, 4.364, 7.758, 7.249, 10.839, 13.825, 16.392, 19.263, 22.696, 25.096, 28.802, 31.038, 34.155, 33.368, 31.256, 28.309, 27.182, 26.778, 24.995, 22.522, 21.928, 21.314, 18.785, 17.076, 16.855, 14.722, 12.980, 10.850, 9.420, 8.405, 6.801, 4.914, 3.914, 2.547, 0.569, -0.543};
        double[] ycoords = {6.725, 7.109, 9.644, 10.226, 11.130, 13.509, 15.208, 15.586, 17.198, 19.599, 20.583, 18.979, 17.474, 16.708, 14.341, 13.778, 10.621, 10.427, 7.390, 8.861, 7.738, 10.852, 13.404, 14.519, 13.040, 14.389, 17.919, 17.633, 16.362, 19.321, 21.701, 20.124, 20.168, 23.903, 24.612, 23.386, 26.634, 28.684, 26.989, 27.268, 23.799, 22.484, 19.729, 17.919, 15.657, 12.301, 9.396, 6.338, 4.163, 5.942, 4.966, 2.066, 2.721, 0.315, 3.493, 4.799, 3.258, 5.799, 8.729, 9.178, 10.531, 13.791, 16.108, 16.786, 14.379, 13.724, 11.552, 12.215, 9.906, 11.186, 7.960, 7.312, 3.994, 2.380, -0.914, -3.468, -1.314, -1.562, 0.892, 3.152, 1.699, 3.846, 2.601, -1.137, -1.726, 0.110, -1.853, -5.181, -4.216, -3.180, -6.579, -8.700, -6.491, -6.846, -3.932, -1.845, 1.712, 3.117, 6.781, 7.419, 10.046, 9.986, 11.268, 9.938, 11.602, 9.161, 10.007, 7.891, 7.994, 6.725, 5.071, 2.217, -0.693, -0.323, 3.328, 4.697, 1.192, 2.260, 5.210, 3.171, 0.359, 2.570, 4.367, 1.091, -0.740, 2.060, 2.145, -1.667, -1.547, 0.878, 4.336, 7.177, 8.791, 12.539, 13.439, 11.539, 9.776, 12.112, 10.466, 12.552, 11.821, 12.529, 11.879, 15.078, 17.823, 16.255, 19.706, 20.866, 17.632, 18.241, 21.885, 20.988, 18.329, 20.554, 23.451, 21.297, 19.298, 22.058, 23.362, 19.763, 19.365, 22.638, 21.565, 18.273, 19.549, 22.750};
        double[] zcoords = {29, 25.329, 23.056, 21.198, 24.499, 25.312, 21.889, 22.318, 25.761, 24.768, 21.385, 19.214, 15.789, 14.828, 16.704, 15.807, 17.072, 17.195, 16.999, 18.284, 20.068, 20.062, 19.931, 16.304, 15.429, 18.706, 17.795, 14.270, 15.850, 18.261, 15.331, 13.216, 16.086, 16.723, 12.970, 13.174, 14.885, 11.904, 9.825, 12.158, 13.619, 16.851, 17.367, 19.992, 19.752, 21.569, 22.436, 20.967, 23.774, 26.238, 24.277, 22.625, 18.897, 18.536, 19.446, 15.943, 15.037, 17.371, 15.577, 13.124, 16.090, 15.828, 12.922, 10.535, 12.494, 11.079, 12.484, 11.504, 12.214, 12.403, 12.610, 12.773, 11.653, 13.685, 13.792, 11.137, 9.848, 13.342, 14.967, 17.794, 21.294, 21.923, 18.690, 19.282, 20.771, 17.816, 15.327, 16.951, 16.913, 13.239, 12.221, 13.917, 13.646, 11.169, 12.376, 9.804, 9.788, 7.325, 8.061, 9.359, 7.543, 7.858, 6.706, 7.478, 7.628, 7.990, 9.473, 8.083, 6.542, 2.978, 3.868, 5.733, 3.702, 5.384, 4.530, 6.292, 6.748, 9.661, 7.851, 4.692, 6.669, 8.701, 5.517, 3.671, 6.543, 7.429, 3.840, 3.826, 6.952, 5.323, 6.254, 3.713, 3.053, 2.691, 1.769, 0.294, 2.476, 3.363, 3.260, 5.311, 4.867, 7.883, 5.771, 3.855, 5.427, 7.267, 8.433, 4.816, 3.820, 6.650, 5.699, 2.037, 3.045, 5.648, 3.185, 0.875, 3.600, 5.123, 1.788, 1.011, 4.458, 3.954, 0.482, 1.779, 4.770, 3.035};
        
        // center at origin
        double ax = 0, ay = 0, az = 0;
        // Means are taken over xcoords.length, so the three tables must be the same length, one
        // entry per point.
        for (int k = 0; k < xcoords.length; k++) {
            ax += xcoords[k];
            ay += ycoords[k];
            az += zcoords[k];
        }
        ax /= xcoords.length;
        ay /= xcoords.length;
        az /= xcoords.length;
        
        // The arrays are shifted in place before the Vector3 objects are built, so every point gets
        // the centered values.
        for (int k = 0; k < xcoords.length; k++) {
            xcoords[k] -= ax;
            ycoords[k] -= ay;
            zcoords[k] -= az;
        }
        
        Vector3[] pts = new Vector3[xcoords.length];
        for (int k = 0; k < xcoords.length; k++) {
            pts[k] = new Vector3(xcoords[k], ycoords[k], zcoords[k]);
        }
        return pts;
    }

    /**
     * Centers any point array the same way loadCoordinates centers the built-in table. It only
     * reads the input points and returns new Vector3 objects. An empty array returns an empty
     * array, because neither loop runs.
     */
    public static Vector3[] normalizeCoordinates (Vector3[] coordinates)
    {
        double[] xCoord = new double[coordinates.length];
        double[] yCoord = new double[coordinates.length];
        double[] zCoord = new double[coordinates.length];
        
        double xMean = 0, yMean = 0, zMean = 0;
        
        for (int i = 0; i < coordinates.length; i++) {
        	xMean += coordinates[i].x;
        	yMean += coordinates[i].y;
        	zMean += coordinates[i].z;
        }
        
        // A single NaN component in the input makes that mean NaN, and with it every centered
        // value on that axis.
        xMean /= coordinates.length;
        yMean /= coordinates.length;
        zMean /= coordinates.length;
        
        for (int j = 0; j < coordinates.length; j++) {
        	xCoord[j] = coordinates[j].x - xMean;
        	yCoord[j] = coordinates[j].y - yMean;
        	zCoord[j] = coordinates[j].z - zMean;
        }
        
        Vector3[] centeredCoordinates = new Vector3[coordinates.length];
        
        // entries that are NaN are left empty
        for (int i = 0; i < coordinates.length; i++) {
        	// Only the x value is tested, so a point whose x is NaN leaves a null entry, and any
        	// NaN x in the input nulls every entry through the mean.
        	if (!Double.isNaN (xCoord[i]))
        	centeredCoordinates[i] = new Vector3(xCoord[i], yCoord[i], zCoord[i]);
        }
        
        return (centeredCoordinates);
    }
}
