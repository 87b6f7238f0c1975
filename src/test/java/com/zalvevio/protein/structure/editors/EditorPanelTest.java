/*
 * Each test builds a fresh two-subunit molecule, opens an EditorPanel on it and reaches the
 * renderers through panel.registry. The renderers are the atom spheres (kind 0), bond sticks (kind
 * 1), cartoon (kind 2) and bond lines (kind 4). The tests check the Java 3D vertex positions and
 * colours, how node appearances and the colour model change them, mouse navigation through
 * PanZoomBehavior, tree-selection highlighting, SurfaceBuilder probes and ColorResolver's order.
 * close resets the static pan mode, since it would otherwise carry into later tests.
 */
package com.zalvevio.protein.structure.editors;

import static org.junit.jupiter.api.Assertions.*;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.*;
import com.zalvevio.api.clc.graphics.modes.MouseMode;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.vecmath.Color4f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The editor's jobs through EditorPanel as the host opens it, on a molecule of two six-residue subunits. */
class EditorPanelTest {

    /**
     * Grey is the default colour of carbon and blue that of nitrogen, as the assertions below
     * show.
     */
    static final Color4f GREY = new Color4f(0.6f, 0.6f, 0.6f, 1f), BLUE = new Color4f(0.2f, 0.3f, 1f, 1f);
    static final Color4f RED = new Color4f(1f, 0f, 0f, 1f), GREEN = new Color4f(0f, 1f, 0f, 1f);

    WorkbenchManager workbench = new WorkbenchManager();
    StructureInfo document;
    EditorPanel panel;

    /** Two subunits of six residues, each an N and a C-alpha atom bonded, the C-alpha bonded to the next N. */
    static StructureInfo document() {
        Molecule molecule = new Molecule("m");
        for (String id : new String[] {"A", "B"}) {
            Subunit subunit = new Subunit(id, "Protein");
            molecule.addChild(subunit);
            Atom last = null;
            Residue lastResidue = null;
            for (int i = 1; i <= 6; i++) {
                // Residues lie 3.8 apart along x, subunit B sits 12 higher in y, and sine and
                // cosine terms give a small wobble.
                double x = 3.8 * i, y = (id.equals("A") ? 0 : 12) + 2 * Math.sin(i), z = 2 * Math.cos(i);
                Residue residue = new Residue(i, "G", "GLY");
                Atom n = new Atom(i, "N", "N", x - 1.2, y, z), ca = new Atom(i, "C", "CA", x, y + 0.5, z);
                residue.addChild(n);
                residue.addChild(ca);
                residue.addChild(new Bond(n, ca));
                subunit.addChild(residue);
                // The bond from the previous C-alpha to this N is stored in the previous residue.
                // Residues 1 to 5 therefore hold two bonds each, and residue 6 holds one.
                if (last != null)
                    lastResidue.addChild(new Bond(last, n));
                last = ca;
                lastResidue = residue;
            }
            subunit.getSecondaryStructures().add(new SecondaryStructure(1, 2, 4));
        }
        return new StructureInfo("1abc", "test", molecule);
    }

    @BeforeEach
    void open() throws Exception {
        document = document();
        panel = new EditorPanel(document, workbench);
    }

    @AfterEach
    void close() {
        MouseMode.setCurrentPanMode(MouseMode.PAN_MODE);
        panel.universe.cleanup();
    }

    Subunit subunit(String id) {
        // The numbers passed to getChildren select levels: 4 subunits, 3 residues, 2 atoms and 1
        // bonds.
        return (Subunit) document.getMolecule().getChildren(4).get(id.equals("A") ? 0 : 1);
    }

    Residue residue(String id, int i) {
        return (Residue) subunit(id).getChildren(3).get(i - 1);
    }

    Atom atom(Residue residue, int i) {
        return (Atom) residue.getChildren(2).get(i);
    }

    AbstractStructureRenderer item(String id, int kind) {
        for (Object item : panel.registry.getItems(id))
            if (((AbstractStructureRenderer) item).getKind() == kind)
                return (AbstractStructureRenderer) item;
        return null;
    }

    static Color4f color(GeometryArray geometry, int vertex) {
        Color4f color = new Color4f();
        geometry.getColor(vertex, color);
        return color;
    }

    static Point3d point(GeometryArray geometry, int vertex) {
        Point3d point = new Point3d();
        geometry.getCoordinate(vertex, point);
        return point;
    }

    static void assertColor(Color4f expected, Color4f actual) {
        assertTrue(expected.epsilonEquals(actual, 1e-3f), "expected " + expected + " but was " + actual);
    }

    /** The atom's position in the scene (the structure's centre is its origin). */
    Point3d scene(Atom atom) {
        // The origin is the mean of all 24 atoms of both subunits, not only those of the atom's
        // own subunit.
        Point3d center = new Point3d();
        List atoms = document.getMolecule().getChildrenRecursive(2, false);
        for (Object a : atoms)
            center.add(new Point3d(((Atom) a).getX(), ((Atom) a).getY(), ((Atom) a).getZ()));
        center.scale(1.0 / atoms.size());
        return new Point3d(atom.getX() - center.x, atom.getY() - center.y, atom.getZ() - center.z);
    }

    static boolean shows(AbstractStructureRenderer item, Geometry geometry) {
        return Collections.list(item.sceneNode.getAllGeometries()).contains(geometry);
    }

    static void setAppearance(StructureNode node, NodeAppearanceBuilder builder) {
        node.setNodeAppearance(builder.toAppearance());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    void atomsAreOneSphereGeometryPerResidueColouredByElementOrAppearance() {
        AtomSphereEditor spheres = panel.registry.findContainer("A");
        Residue residue = residue("A", 2);
        GeometryArray geometry = (GeometryArray) spheres.geometries.get(residue);
        int last = geometry.getVertexCount() - 1;
        // Spheres are drawn at 0.25 times the element radius, 1.55 for N and 1.7 for C. The N
        // sphere's vertices come first in the residue's geometry and the C-alpha's last.
        assertEquals(0.25 * 1.55, point(geometry, 0).distance(scene(atom(residue, 0))), 1e-4, "N sphere first");
        assertEquals(0.25 * 1.7, point(geometry, last).distance(scene(atom(residue, 1))), 1e-4, "C-alpha sphere after it");
        assertColor(BLUE, color(geometry, 0));
        assertColor(GREY, color(geometry, last));

        // Only the C-alpha's vertices change colour.
        spheres.setAtomColor(atom(residue, 1), RED);
        assertColor(BLUE, color(geometry, 0));
        assertColor(RED, color(geometry, last));

        // Transparency sets the alpha of every vertex to 0.5, and turning it off restores 1.
        spheres.setTransparent(true);
        assertEquals(0.5f, color(geometry, 0).w, 1e-6);
        assertEquals(0.5f, color(geometry, last).w, 1e-6);
        spheres.setTransparent(false);
        assertEquals(1f, color(geometry, last).w, 1e-6);
    }

    @Test
    void bondLinesHaveHalvesColouredAfterTheirAtomsAndSettersForEachLevel() {
        BondLineRenderer lines = (BondLineRenderer) item("A", 4);
        Residue residue = residue("A", 2);
        GeometryArray geometry = (GeometryArray) lines.geometries.get(residue);
        // Residue 2 holds N–CA and CA–next N. Vertices 0–1 are the first bond's N half and 2–3 its
        // C-alpha half.
        assertEquals(8, geometry.getVertexCount(), "two bonds, each two halves");
        assertColor(BLUE, color(geometry, 0));
        assertColor(GREY, color(geometry, 3));
        Bond inner = (Bond) residue.getChildren(1).get(0);

        // Recolouring N changes the end of its half (vertex 1) but not the C-alpha half (vertex
        // 2).
        lines.setAtomColor(atom(residue, 0), RED);
        assertColor(RED, color(geometry, 1));
        assertColor(GREY, color(geometry, 2));
        // A bond colour overrides both halves of that bond, vertices 0 to 3, but not the second
        // bond from vertex 4.
        lines.setBondColor(inner, GREEN);
        assertColor(GREEN, color(geometry, 0));
        assertColor(GREEN, color(geometry, 3));
        assertColor(GREY, color(geometry, 4));
        // A collection colour reaches the last vertex, so it covers every bond of the residue.
        lines.setCollectionColor(residue, RED);
        assertColor(RED, color(geometry, 7));
        lines.setSubunitColor(subunit("A"), BLUE);
        assertColor(BLUE, color((GeometryArray) lines.geometries.get(residue("A", 5)), 0));
    }

    @Test
    void bondSticksAreCylindersAlongTheBondMergedPerResidue() {
        CylinderBondEditor sticks = (CylinderBondEditor) item("A", 1);
        Residue residue = residue("A", 2);
        GeometryArray geometry = (GeometryArray) sticks.geometries.get(residue);
        // Assumes both bonds of the residue have the same number of vertices, so the first half
        // belongs to the N–CA stick.
        int half = geometry.getVertexCount() / 2;
        Point3d a = scene(atom(residue, 0)), b = scene(atom(residue, 1));
        Vector3d axis = new Vector3d();
        axis.sub(b, a);
        for (int v = 0; v < half; v++) {
            Vector3d offset = new Vector3d();
            offset.sub(point(geometry, v), a);
            // Projects each vertex onto the bond axis. The radial distance, sqrt(|offset|² -
            // along²), must equal the stick radius of 0.2.
            double along = offset.dot(axis) / axis.length();
            assertTrue(along > -1e-4 && along < axis.length() + 1e-4, "between the atoms");
            assertEquals(0.2, Math.sqrt(offset.lengthSquared() - along * along), 1e-4, "at the stick's radius");
            Vector3f normal = new Vector3f();
            geometry.getNormal(v, normal);
            assertEquals(0, normal.dot(new Vector3f(axis)) / axis.length(), 1e-4, "normal across the bond");
        }
        assertColor(BLUE, color(geometry, 0));

        sticks.setBondColor((Bond) residue.getChildren(1).get(0), RED);
        // Colouring the inner bond reaches its last vertex, half - 1, and stops at the next bond's
        // first vertex.
        assertColor(RED, color(geometry, half - 1));
        assertColor(GREY, color(geometry, half));
        sticks.setTransparent(true);
        assertEquals(0.5f, color(geometry, half).w, 1e-6);
        sticks.setTransparent(false);
        assertEquals(1f, color(geometry, half).w, 1e-6);

        // Sticks are hidden by default, so they are switched on for subunit A and the panel
        // updated before addSubunit.
        NodeAppearanceBuilder builder = new NodeAppearanceBuilder();
        builder.setDisplayStickmodel(true);
        setAppearance(subunit("A"), builder);
        panel.updateNodes(new ArrayList(Arrays.asList(subunit("A"))));
        sticks.addSubunit(subunit("A"));
        assertTrue(shows(sticks, geometry), "an added subunit's sticks show");
        // A new bond from residue 1's C-alpha to residue 3's N gets its own geometry, keyed by the
        // bond. removeBond must drop both the scene geometry and the map entry.
        Bond added = new Bond(atom(residue("A", 1), 1), atom(residue("A", 3), 0));
        subunit("A").addChild(added);
        sticks.addBond(added);
        Geometry stick = (Geometry) sticks.geometries.get(added);
        assertTrue(stick != null && shows(sticks, stick), "an added bond shows");
        sticks.removeBond(added);
        assertFalse(shows(sticks, stick) || sticks.geometries.containsKey(added), "a removed bond is gone");
    }

    @Test
    void cartoonIsBuiltFromTheSubunitAndColouredAlongIt() {
        LeafItem cartoon = panel.registry.findLeaf("A");
        List<Geometry> meshes = Collections.list(cartoon.sceneNode.getAllGeometries());
        // Null geometries are empty slots and are dropped before the meshes are compared.
        meshes.removeIf(m -> m == null);
        assertFalse(meshes.isEmpty());
        GeometryArray first = (GeometryArray) meshes.get(0), end = (GeometryArray) meshes.get(meshes.size() - 1);
        assertTrue(first.getVertexCount() > 10);
        // The default gradient runs from blue at the start of the subunit to red at its end. A
        // single mesh can't show both ends, which the check allows for.
        assertTrue(color(first, 0).z > color(first, 0).x, "blue at the start");
        assertTrue(color(end, 0).x > color(end, 0).z || meshes.size() == 1, "red towards the end");

        NodeAppearanceBuilder builder = new NodeAppearanceBuilder();
        // A cartoon colour in the subunit's appearance replaces the gradient on every mesh once
        // the panel is updated.
        builder.setCartoonColor(Color.GREEN);
        setAppearance(subunit("A"), builder);
        panel.updateNodes(new ArrayList(Arrays.asList(subunit("A"))));
        assertColor(GREEN, color(first, 0));
        assertColor(GREEN, color(end, 0));
    }

    @Test
    void appearancesDecideSizeColourAndWhatShows() {
        AtomSphereEditor spheres = panel.registry.findContainer("A");
        Residue residue = residue("A", 2);
        GeometryArray sphereGeometry = (GeometryArray) spheres.geometries.get(residue);
        GeometryArray lineGeometry = (GeometryArray) item("A", 4).geometries.get(residue);
        GeometryArray stickGeometry = (GeometryArray) item("A", 1).geometries.get(residue);
        assertTrue(shows(spheres, sphereGeometry) && shows(item("A", 4), lineGeometry));
        assertFalse(shows(item("A", 1), stickGeometry), "no sticks by default");

        NodeAppearanceBuilder builder = new NodeAppearanceBuilder();
        // Size 100 gives the full 1.7 radius, where the default drew a quarter of it.
        builder.setAtomSize(100);
        builder.setAtomColor(Color.RED);
        builder.setDisplayBonds(false);
        builder.setDisplayStickmodel(true);
        setAppearance(residue, builder);
        builder = new NodeAppearanceBuilder();
        builder.setDisplayCartoon(false);
        setAppearance(subunit("B"), builder);
        builder = new NodeAppearanceBuilder();
        builder.setDisplayAtoms(false);
        setAppearance(residue("A", 3), builder);
        // Appearances take effect only after updateNodes is given the changed nodes.
        panel.updateNodes(new ArrayList(Arrays.asList(residue, subunit("B"), residue("A", 3))));

        int last = sphereGeometry.getVertexCount() - 1;
        assertEquals(1.7, point(sphereGeometry, last).distance(scene(atom(residue, 1))), 1e-4, "the whole radius");
        assertColor(RED, color(sphereGeometry, 0));
        assertFalse(shows(item("A", 4), lineGeometry));
        assertTrue(shows(item("A", 1), stickGeometry));
        assertFalse(shows(spheres, (Geometry) spheres.geometries.get(residue("A", 3))));
        assertTrue(shows(spheres, (Geometry) spheres.geometries.get(residue("A", 4))));
        // Turning off B's cartoon leaves one geometry in its scene node.
        assertEquals(1, item("B", 2).sceneNode.numGeometries(), "only the empty slot left of B's cartoon");
        assertTrue(item("A", 2).sceneNode.numGeometries() > 1);
    }

    @Test
    void registryHoldsEachSubunitsRenderersUnderItsId() {
        NodeRegistry registry = panel.registry;
        List kinds = new ArrayList();
        for (Object item : registry.getItems("A"))
            kinds.add(((AbstractStructureRenderer) item).getKind());
        Collections.sort(kinds);
        // Each subunit's list holds exactly the four kinds 0, 1, 2 and 4.
        assertEquals(Arrays.asList(0, 1, 2, 4), kinds);
        // Any node at or below a subunit maps to that subunit's list instance. An unknown id gives
        // an empty list, and the molecule, above all subunits, throws IllegalStateException.
        assertSame(registry.getItems("A"), registry.getItemsFor(atom(residue("A", 4), 1)));
        assertSame(registry.getItems("B"), registry.getItemsFor(subunit("B")));
        assertNotSame(registry.getItems("A"), registry.getItems("B"));
        assertSame(item("B", 0), registry.findContainer("B"));
        assertSame(item("B", 2), registry.findLeaf("B"));
        assertTrue(registry.getItems("Z").isEmpty());
        assertThrows(IllegalStateException.class, () -> registry.getItemsFor(document.getMolecule()));
    }

    @Test
    void mouseRotatesMovesAndZoomsTheViewAndMakesTheEditorCurrent() throws Exception {
        PanZoomBehavior behavior = panel.behavior;
        double unzoomed = distance();
        // One wheel notch moves the view 5 units closer.
        behavior.handleMouseEvent(new MouseWheelEvent(panel.canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        // The behaviour only records events; integrateTransforms is what applies them to the view
        // transform.
        behavior.integrateTransforms();
        assertEquals(unzoomed - 5, distance(), 1e-6, "a wheel notch zooms one step");

        Transform3D start = view();
        drag(behavior, 0, 0);
        Transform3D rotated = view();
        assertFalse(rotation(start).epsilonEquals(rotation(rotated), 1e-6), "drag rotates");
        assertEquals(position(start).length(), position(rotated).length(), 1e-6, "at the same distance");
        // An empty invokeAndWait drains the event queue, so work queued by the press, such as
        // making the editor current, has finished.
        SwingUtilities.invokeAndWait(() -> { });
        assertSame(panel, workbench.getEditorManager().getCurrentEditor(), "pressing made it current");

        // The zoom-out limit is 4 times the extent in the render context.
        double maxDistance = 4 * panel.registry.findContainer("A").renderContext.getExtent();
        MouseMode.setCurrentPanMode(MouseMode.ZOOM_IN_MODE);
        double before = distance();
        behavior.handleMouseEvent(event(MouseEvent.MOUSE_CLICKED, 0, 0, 0));
        behavior.integrateTransforms();
        assertEquals(before - 5, distance(), 1e-6, "a click zooms in one step");
        // A hundred steps of 5 would go 500 units past the structure, yet the distance must not go
        // below 0.
        for (int i = 0; i < 100; i++)
            behavior.handleMouseEvent(event(MouseEvent.MOUSE_CLICKED, 0, 0, 0));
        behavior.integrateTransforms();
        assertTrue(distance() >= 0);
        MouseMode.setCurrentPanMode(MouseMode.ZOOM_OUT_MODE);
        for (int i = 0; i < 100; i++)
            behavior.handleMouseEvent(event(MouseEvent.MOUSE_CLICKED, 0, 0, 0));
        behavior.integrateTransforms();
        assertTrue(distance() <= maxDistance + 1e-6 && distance() > maxDistance - 5, "clicking zooms out up to the bounds");

        MouseMode.setCurrentPanMode(MouseMode.PAN_MODE);
        rotated = view();
        // A control-drag moves the view without rotating it. A drag with the right-button mask in
        // its modifiers doesn't rotate either, even though the event names button 1.
        drag(behavior, InputEvent.CTRL_DOWN_MASK, 0);
        Transform3D moved = view();
        assertTrue(rotation(rotated).epsilonEquals(rotation(moved), 1e-9), "control-drag does not rotate");
        assertFalse(position(rotated).epsilonEquals(position(moved), 1e-6), "but moves");
        drag(behavior, InputEvent.BUTTON3_DOWN_MASK, 0);
        assertTrue(rotation(moved).epsilonEquals(rotation(view()), 1e-9), "nor does a right-drag");

        behavior.handleMouseEvent(event(MouseEvent.MOUSE_ENTERED, 0, 0, 0));
        SwingUtilities.invokeAndWait(() -> { });
        // Entering the canvas in pan mode sets PanZoomBehavior.panCursor on the panel.
        assertSame(PanZoomBehavior.panCursor, panel.getCursor());
    }

    MouseEvent event(int id, int modifiers, int x, int y) {
        return new MouseEvent(panel.canvas, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1);
    }

    void drag(PanZoomBehavior behavior, int modifiers, int dy) {
        behavior.handleMouseEvent(event(MouseEvent.MOUSE_PRESSED, modifiers, 10, 10));
        behavior.handleMouseEvent(event(MouseEvent.MOUSE_DRAGGED, modifiers, 40, 10 + dy));
        behavior.integrateTransforms();
    }

    Transform3D view() {
        Transform3D transform = new Transform3D();
        panel.universe.getViewingPlatform().getViewPlatformTransform().getTransform(transform);
        return transform;
    }

    static Matrix3d rotation(Transform3D transform) {
        Matrix3d matrix = new Matrix3d();
        transform.get(matrix);
        return matrix;
    }

    static Vector3d position(Transform3D transform) {
        Vector3d position = new Vector3d();
        transform.get(position);
        return position;
    }

    double distance() {
        return position(view()).length();
    }

    @Test
    void treeSelectionHighlightsAtomsAndClearsTheDeselected() throws Exception {
        JTree tree = panel.getStructureTree();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // Child 1 of B's sphere branch group holds the highlight geometry. With nothing selected
        // it holds one geometry, an empty slot.
        Shape3D highlight = (Shape3D) panel.registry.findContainer("B").getBranchGroup().getChild(1);
        // Selecting one of B's residues adds both of its atoms. Selecting one atom afterwards
        // replaces them, and clearing the selection leaves only the slot.
        select(tree, (DefaultMutableTreeNode) root.getChildAt(1).getChildAt(2));
        assertEquals(3, highlight.numGeometries(), "the empty slot and the residue's two atoms");
        select(tree, (DefaultMutableTreeNode) root.getChildAt(1).getChildAt(3).getChildAt(1));
        assertEquals(2, highlight.numGeometries(), "one atom now");
        select(tree, null);
        assertEquals(1, highlight.numGeometries());
    }

    static void select(JTree tree, DefaultMutableTreeNode node) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (node == null)
                tree.clearSelection();
            else
                tree.setSelectionPath(new TreePath(node.getPath()));
        });
        // The highlight is checked only after a 200 ms pause and a drained event queue.
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void colourPanelSwitchesBetweenStructureAndOneColour() throws Exception {
        List<JRadioButton> buttons = new ArrayList<JRadioButton>();
        collect(panel.getColorModeView().getComponent(), buttons);
        GeometryArray spheres = (GeometryArray) panel.registry.findContainer("A").geometries.get(residue("A", 2));
        GeometryArray lines = (GeometryArray) item("A", 4).geometries.get(residue("A", 2));
        // The first radio button selects mode 2: one colour for everything, orange by default.
        // Changing the model's colour recolours at once. The second button returns to mode 1, the
        // element colours.
        SwingUtilities.invokeAndWait(() -> buttons.get(0).doClick());
        assertEquals(2, panel.colorModel.getMode());
        Color4f orange = ColorResolver.toColor4f(Color.ORANGE);
        assertColor(orange, color(spheres, 0));
        assertColor(orange, color(lines, 7));
        panel.colorModel.setColor(Color.GREEN);
        assertColor(GREEN, color(spheres, 0));

        SwingUtilities.invokeAndWait(() -> buttons.get(1).doClick());
        assertEquals(1, panel.colorModel.getMode());
        assertColor(BLUE, color(spheres, 0));
        assertColor(GREY, color(lines, 7));
    }

    /**
     * Depth-first, so buttons are listed in component order.
     */
    static void collect(Component component, List<JRadioButton> buttons) {
        if (component instanceof JRadioButton)
            buttons.add((JRadioButton) component);
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                collect(child, buttons);
    }

    @Test
    void surfaceBuilderPutsProbesTouchingEachTripleOfNeighbours() {
        // Three carbons about 3 apart. Each probe must lie 1.7 + 1.4 = 3.1 from all three. The 12
        // points are the two touching positions counted once for each atom and each of its two
        // neighbours: 3 * 2 * 2.
        List<Atom> atoms = Arrays.asList(new Atom(1, "C", "CA", 0, 0, 0), new Atom(2, "C", "CA", 3, 0, 0),
                new Atom(3, "C", "CA", 1.5, 2.6, 0));
        List<Point3d> points = new SurfaceBuilder(1.4, atoms).getPoints();
        assertEquals(12, points.size(), "two probes for each atom and each neighbour");
        for (Point3d p : points)
            for (Atom a : atoms)
                assertEquals(1.7 + 1.4, p.distance(new Point3d(a.getX(), a.getY(), a.getZ())), 1e-6);
        // Atoms 20 apart are more than 2 * 3.1 = 6.2 from each other, so no pair forms a probe.
        List<Atom> apart = Arrays.asList(atoms.get(0), new Atom(2, "C", "CA", 20, 0, 0), new Atom(3, "C", "CA", 0, 20, 0));
        assertTrue(new SurfaceBuilder(1.4, apart).getPoints().isEmpty());
        // Spheres of 3.1 around (0,0,0) and (6,0,0) meet in a circle of radius sqrt(9.61 - 9) ≈
        // 0.78 at x = 3. Points on it lie between 0.48 and 1.08 from (3, 0.3, 0), never 3.1.
        List<Atom> flat = Arrays.asList(atoms.get(0), new Atom(2, "C", "CA", 6, 0, 0), new Atom(3, "C", "CA", 3, 0.3, 0));
        assertTrue(new SurfaceBuilder(1.4, flat).getPoints().isEmpty(), "no probe touches all three");
    }

    @Test
    void cellRendererShowsTheStructuresId() {
        JTree tree = new JTree();
        // The row shows the document's id whatever value is passed.
        Component row = new StructureInfoCellRenderer(document).getTreeCellRendererComponent(tree, "x", false, false, true, 0, false);
        assertEquals("1abc", ((JLabel) row).getText());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    void colourResolverOrder() throws Exception {
        Residue residue = residue("A", 1);
        Bond bond = (Bond) residue.getChildren(1).get(0);
        AbstractStructureRenderer spheres = item("A", 0), lines = item("A", 4), cartoon = item("A", 2);
        // In the default mode the N–CA bond resolves to blue, N's colour. A residue has no colour
        // of its own for the line renderer, and a molecule is rejected as a node.
        assertColor(BLUE, ColorResolver.resolve(bond, lines));
        assertThrows(MissingColorException.class, () -> ColorResolver.resolve(residue, lines));
        assertThrows(InvalidNodeException.class, () -> ColorResolver.resolve(document.getMolecule(), spheres));

        NodeAppearanceBuilder builder = new NodeAppearanceBuilder();
        builder.setAtomColor(Color.RED);
        builder.setBondColor(Color.GREEN);
        builder.setCartoonColor(Color.BLUE);
        setAppearance(residue, builder);
        // With an appearance on the residue, each renderer takes its own entry: atom colour for
        // spheres and atoms, bond colour for bonds and for the residue on the line renderer, and
        // cartoon colour for the cartoon.
        assertColor(RED, ColorResolver.resolve(residue, spheres));
        assertColor(RED, ColorResolver.resolve(atom(residue, 0), lines));
        assertColor(GREEN, ColorResolver.resolve(bond, lines));
        assertColor(GREEN, ColorResolver.resolve(residue, lines));
        assertColor(ColorResolver.toColor4f(Color.BLUE), ColorResolver.resolve(residue, cartoon));

        panel.colorModel.setMode(2);
        // Mode 2 overrides the appearance with the model's orange.
        assertColor(ColorResolver.toColor4f(Color.ORANGE), ColorResolver.resolve(bond, lines));
    }

    @Test
    void cheapUpdateRecoloursOnlyWhenTheColourModelChanged() {
        AtomSphereEditor spheres = panel.registry.findContainer("A");
        GeometryArray geometry = (GeometryArray) spheres.geometries.get(residue("A", 2));
        spheres.setAtomColor(atom(residue("A", 2), 0), RED);
        // A cheap update keeps the manually set red because the colour model has not changed.
        // After the mode changes, the same call recolours.
        panel.updateAllSubunits(true);
        assertColor(RED, color(geometry, 0));
        panel.colorModel.setMode(2);
        panel.updateAllSubunits(true);
        assertColor(ColorResolver.toColor4f(Color.ORANGE), color(geometry, 0));
    }

    @Test
    void hiddenStringsLeaveTheirClassesLoadable() {
        // Creating an instance forces the class's static initialiser to run.
        assertNotNull(new SystemPropertyRead());
    }
}
