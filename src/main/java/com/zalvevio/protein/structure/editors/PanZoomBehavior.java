/*
 * Turns mouse input on a Java 3D canvas into rotation, panning and zooming of the view platform
 * transform, choosing the action from the shared MouseMode pan mode. processAWTEvents passes each
 * MouseEvent to handleMouseEvent, which only updates the pending angles, offsets and distance and
 * sets the inherited motion flag. integrateTransforms, which the base class runs after a batch
 * that set motion, folds those values into targetTG and zeroes the angles. syncFromTargetTransform
 * reads the current transform back into distance and offsets. It runs when a platform is attached
 * or when other code has changed targetTG.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.base.icon.IconLoader;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.clc.graphics.modes.MouseMode;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.sun.j3d.utils.behaviors.vp.ViewPlatformAWTBehavior;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Implements the Pan/Zoom behavior
 */
public class PanZoomBehavior extends ViewPlatformAWTBehavior implements Cleanupable {

    /**
     * Loaded once by the static initializer and shared by all instances; MOUSE_ENTERED picks one
     * according to the pan mode.
     */
    static Cursor zoomInCursor;
    static Cursor zoomOutCursor;
    static Cursor panCursor;

    /**
     * rotation keeps the accumulated view rotation between integrations; the other transforms and
     * vectors are reused scratch values.
     */
    private Transform3D yRotation = new Transform3D();
    private Transform3D xRotation = new Transform3D();
    private Transform3D rotation = new Transform3D();
    private Transform3D zoomTransform = new Transform3D();
    private Transform3D centerInverse = new Transform3D();
    private Transform3D translation = new Transform3D();
    private Vector3d position = new Vector3d();
    private Vector3d zoomOffset = new Vector3d();
    private Vector3d centerOffset = new Vector3d();
    private Vector3d negatedCenter = new Vector3d();

    /**
     * Pending rotation in radians since the last integration, which applies both angles and then
     * zeroes them.
     */
    private double yAngle = 0.0, xAngle = 0.0;
    private double savedDistance = 20.0; // Translation distance at last integration
    private double distance = 20.0; // Current translation distance

    private Point3d center = new Point3d(); // Center of rotation
    private Matrix3d rotationMatrix = new Matrix3d();

    private Transform3D targetTransformCopy = new Transform3D();

    private int lastMouseX = 0, lastMouseY = 0;

    private double panScaleX = 1.0, panScaleY = 1.0;
    private double altPanScaleX = 1.0, altPanScaleY = 1.0;

    /**
     * Distance moved per zoom step; maxDistance caps distance.
     */
    private double zoomStep = 5.0;
    private int maxDistance;

    /**
     * Offset from center, added to it when the transform is rebuilt.
     */
    private double offsetX = 0.0, offsetY = 0.0, offsetZ = 0.0;
    private float wheelZoomFactor = 1;


    /**
     * Set once from the scale fields above, so later scale changes have no effect. A 100 pixel
     * drag adds 1.8 radians of rotation, or 3 units of offset with the alternate step.
     */
    private double panStepX = 0.018 * panScaleX, panStepY = 0.018 * panScaleY;
    private double altPanStepX = 0.03 * altPanScaleX, altPanStepY = 0.03 * altPanScaleY;
    WorkbenchManager workbenchManager;
    Editor editor;
    EditorPanel viewPanel;
    private Canvas3D canvas;
    private BranchGroup branchGroup;

    static {

        // cursorName must be assigned before the loadCursor calls because loadCursor reads it; a
        // static final declared further down may still be assigned here.
        String tmpCursorName = "";

        cursorName = tmpCursorName.intern();

        zoomInCursor = loadCursor( tmpCursorName.intern() );
        zoomOutCursor = loadCursor( tmpCursorName.intern() );
        panCursor = loadCursor( tmpCursorName.intern() );
    }

    /**
     * Create a Pan/Zoom behavior that listens for AWT mouse events on the
     * Canvas3D, and modifies the ViewPlatform transform in response to those
     * events.
     * @param canvas the Canvas3D.
     * @param workbenchManager the workbench manager
     * @param editor the editor made current when the canvas is pressed
     * @param viewPanel The panel containing this canvas
     * @param branchGroup the branch group of the scene
     * @param structureBounds bounds whose radius limits the zoom distance
     * @param sceduleringBounds the scheduling bounds of this behavior
     */
    public PanZoomBehavior(Canvas3D canvas, WorkbenchManager workbenchManager,
                           Editor editor, EditorPanel viewPanel, BranchGroup branchGroup, 
                           BoundingSphere structureBounds, BoundingSphere sceduleringBounds) {
        super(canvas, ViewPlatformAWTBehavior.MOUSE_LISTENER | ViewPlatformAWTBehavior.MOUSE_MOTION_LISTENER
                | ViewPlatformAWTBehavior.MOUSE_WHEEL_LISTENER);

        this.workbenchManager = workbenchManager;

        this.editor = editor;
        this.viewPanel = viewPanel;
        this.canvas = canvas;
        this.branchGroup = branchGroup;

        // The cast truncates: a radius of 49.9 gives 49.
        maxDistance = (int) structureBounds.getRadius();


        setSchedulingBounds(sceduleringBounds);
    }

    /**
     * Runnables already posted by handleMouseEvent read viewPanel and workbenchManager when they
     * run, not when they were posted.
     */
    public void cleanup() {
        workbenchManager = null;
        editor = null;
        viewPanel = null;
        canvas = null;
        branchGroup = null;
    }

    protected synchronized void processAWTEvents(final AWTEvent[] events) {
        // motion is inherited; clearing it first keeps a batch with no handled event from
        // triggering integrateTransforms. Events that are not MouseEvents are ignored.
        motion = false;
        for ( int i = 0 ; i < events.length ; i ++ ) {
            if ( events[i] instanceof MouseEvent ) {
                handleMouseEvent( (MouseEvent) events[i] );
            }
        }
    }

	protected void handleMouseEvent( MouseEvent e ) {

        //updates cursor
        if( e.getID()==MouseEvent.MOUSE_ENTERED ) {
            // Behavior code runs off the Swing event thread, so the cursor change is posted there;
            // the mode is read when the Runnable runs.
            SwingUtilities.invokeLater( new Runnable() {

                public void run() {
                    if(MouseMode.getCurrentPanMode()==MouseMode.PAN_MODE) {
                        viewPanel.setCursor(panCursor);
                    } else if(MouseMode.getCurrentPanMode()==MouseMode.ZOOM_IN_MODE) {
                        viewPanel.setCursor(zoomInCursor);
                    } else if(MouseMode.getCurrentPanMode()==MouseMode.ZOOM_OUT_MODE) {
                        viewPanel.setCursor(zoomOutCursor);
                    } else if(MouseMode.getCurrentPanMode()==MouseMode.SELECT_MODE) {
                        viewPanel.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
                    }

                }

            } );
        }//FINISHED UPDATING CURSOR

        //set active editor if structure editor is clicked on
        if(e.getID()==MouseEvent.MOUSE_PRESSED) {
            // Every press, in any mode, makes this editor current.
            SwingUtilities.invokeLater( new Runnable() {

                public void run() {
                    workbenchManager.getEditorManager().setCurrentEditor(editor);

                }

            } );
        }

        //Update if wheel is rotated
        if((e.getID()==MouseEvent.MOUSE_WHEEL) && (e instanceof MouseWheelEvent)) {
            // A positive rotation (toward the user) with factor 1 gives zoomBy(1), which cuts
            // distance by 5; a fractional product truncates to fewer steps.
            int notches = (int) (((MouseWheelEvent) e).getWheelRotation() * wheelZoomFactor);

            zoomBy( notches );

            motion = true;
        }

        if(MouseMode.getCurrentPanMode() == MouseMode.PAN_MODE) {
            if ( e.getID() == MouseEvent.MOUSE_PRESSED ) {
                lastMouseX = e.getX();
                lastMouseY = e.getY();
                motion = true;
            } else if ( e.getID() == MouseEvent.MOUSE_DRAGGED ) {
                // Update angles
                int x = e.getX();
                int y = e.getY();
                int dx = x - lastMouseX;
                int dy = y - lastMouseY;


                // Control/command or right button moves the view instead of rotating it
                if ( Platform.isControlOrCommandDown( e ) || e.getModifiers() == InputEvent.BUTTON3_MASK ) {
                    offsetX -= (altPanStepX * dx);
                    offsetY += (altPanStepY * dy);
                } else {
                    yAngle -= (panStepX * dx);
                    xAngle -= (panStepY * dy);
                }

                // Remember last position
                lastMouseX = x;
                lastMouseY = y;

                motion = true;
            }
        }


        // Update if we are zooming in
        if(MouseMode.getCurrentPanMode() == MouseMode.ZOOM_IN_MODE) {
            if ( e.getID() == MouseEvent.MOUSE_CLICKED ) {
                zoomBy(1);
                lastMouseX = e.getX();
                lastMouseY = e.getY();
                motion = true;
            } else if ( e.getID() == MouseEvent.MOUSE_PRESSED ) {
                lastMouseX = e.getX();
                lastMouseY = e.getY();
                motion = true;
            } else if ( e.getID() == MouseEvent.MOUSE_DRAGGED ) {
                int y = e.getY();
                int dy = y - lastMouseY;


                // Integer division: a 12 pixel downward move gives 2 steps (distance -10). Moves
                // under 5 pixels give no step and are lost, since the last position still
                // advances.
                zoomBy( dy / 5 );

                lastMouseX = e.getX();
                lastMouseY = e.getY();

                motion = true;

            }
        }

        // Update if we are zooming out
        if(MouseMode.getCurrentPanMode() == MouseMode.ZOOM_OUT_MODE) {
            if ( e.getID() == MouseEvent.MOUSE_CLICKED ) {
                // A negative step raises distance by 5; drags zoom in the same direction as in
                // zoom-in mode.
                zoomBy(-1);
                lastMouseX = e.getX();
                lastMouseY = e.getY();
                motion = true;
            } else if ( e.getID() == MouseEvent.MOUSE_PRESSED ) {
                lastMouseX = e.getX();
                lastMouseY = e.getY();
                motion = true;
            } else if ( e.getID() == MouseEvent.MOUSE_DRAGGED ) {
                int y = e.getY();
                int dy = y - lastMouseY;


                zoomBy( dy / 5 );

                lastMouseX = e.getX();
                lastMouseY = e.getY();

                motion = true;

            }
        }
    }

    /**
     * Refuses any step that would leave the range 0 to maxDistance rather than clamping it:
     * distance 3 with steps 1 would give -2, so distance stays 3.
     */
    private void zoomBy( int steps ) {
        if ( (distance - (steps * zoomStep)) < 0.0 ) {
            return;
        }

        if ( (distance - (steps * zoomStep)) > maxDistance ) {
            return;
        }

        distance -= (steps * zoomStep);
    }

    /**
     * Set the distance from the center of rotation.
     * @param newDistance the distance.
     */
    public void setDistance(double newDistance) {
        // Only the upper bound is clamped; the immediate integrateTransforms needs targetTG, which
        // setViewingPlatform provides.
        if (newDistance > maxDistance) {
            newDistance = maxDistance;
        }
        this.distance = newDistance;

        integrateTransforms();
    }

    /**
     * Set the ViewingPlatform that this behavior is supposed to affect.
     * @param vp the viewplatform
     */
    @Override
    public void setViewingPlatform(ViewingPlatform vp) {
        super.setViewingPlatform(vp);
        // Sync and integration need the platform's transform group, so both are skipped for null.
        if (vp == null) {
            return;
        }
        syncFromTargetTransform();
        integrateTransforms();
    }

    private void syncFromTargetTransform() {

        Vector3d position = new Vector3d();
        targetTG.getTransform(targetTransform);

        targetTransform.get(rotationMatrix, this.position);

        position.sub(this.position, center);

        // Equal distances make the next zoom offset start at 0, so only later zooming moves the
        // view along z.
        distance = position.length();

        // Set these so integrateTransforms will work right away.
        savedDistance = distance;
        targetTransform.get(rotationMatrix);
        rotation.set(rotationMatrix);

        // Get offset
        zoomTransform.set(position);

        // The inverse rotation expresses the center-to-eye vector in the view's own axes, and
        // those components become the offsets.
        rotation.invert();
        rotation.mul(zoomTransform);
        rotation.get(position);

        offsetX = position.x;
        offsetY = position.y;
        offsetZ = position.z;

        // invert overwrote rotation, so the plain rotation is restored.
        rotation.set(rotationMatrix);
    }

    protected synchronized void integrateTransforms() {
        // Resynchronize if the target transform was changed elsewhere
        targetTG.getTransform(targetTransformCopy);

        // targetTransform holds what was last written here, so a difference means other code moved
        // the view; resyncing keeps that change.
        if (!targetTransform.equals(targetTransformCopy)) {
            syncFromTargetTransform();
        }

        yRotation.rotY(yAngle);
        xRotation.rotX(xAngle);

        // Concatenate the various transform components
        rotation.mul(rotation, xRotation);
        rotation.mul(rotation, yRotation);
        // The zoom moves along the rotated z axis by the change since the last sync: savedDistance
        // 20 and distance 10 give -10.
        zoomOffset.z = distance - savedDistance;
        zoomTransform.set(zoomOffset);
        zoomTransform.mul(rotation, zoomTransform);


        position.x = center.x + offsetX;
        position.y = center.y + offsetY;
        position.z = center.z + offsetZ;
        translation.set(position);
        targetTransform.mul(zoomTransform, translation);

        // Shift center (rotation)
        zoomTransform.set(centerOffset);
        zoomTransform.mul(targetTransform);
        negatedCenter.x = -centerOffset.x;
        negatedCenter.y = -centerOffset.y;
        negatedCenter.z = -centerOffset.z;
        centerInverse.set(negatedCenter);

        targetTransform.mul(zoomTransform, centerInverse);

        targetTG.setTransform(targetTransform);
        yAngle = 0;
        xAngle = 0;
    }


    private static final String cursorName;

    private static Cursor loadCursor( String name ) {
        Image image = IconLoader.loadIcon(name).getImage();

        // The hot spot is 12 pixels right and 8 down from the image's top-left corner; the cursor
        // is named cursorName, not name.
        Cursor cursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(12, 8), cursorName);

        return cursor;
    }

    public void setCenter(double x, double y, double z) {
        // Used only at the next integration or resync; nothing is recomputed here.
        center = new Point3d(x, y, z);
    }
}
