/*
 * Builds and shows a 3D view of a structure document along with its side panels. The constructor
 * finds the mean atom position first, then builds four renderers per subunit around it, which
 * widen the shared render context's extent. Only once everything is built and coloured is that
 * extent read to size the clip planes and the zoom limits. The registry keeps the renderers under
 * their subunit's id, so later redraws reach them through updateSubunit and updateNode, and colour
 * changes come back through refresh.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Bond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.InvalidStructureTreeException;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeAppearance;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeCollection;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureInfo;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.ArrayList;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.View;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 * The 3D structure editor that the host's workbench opens on a structure document. Each subunit
 * of the document's molecule is drawn by four renderers (atoms as spheres, bonds as sticks, the
 * cartoon, bonds as lines), held in the registry under the subunit's id, in a Java 3D canvas whose
 * view PanZoomBehavior moves. Its side panels are the structure tree and the colour panel.
 */
public class EditorPanel extends JPanel implements Editor, RenderRefresher {
    private static final long serialVersionUID = 1L;

    StructureInfo document;
    /**
     * Renderers by subunit id, filled in buildSubunit in the order spheres, sticks, cartoon,
     * lines.
     */
    final NodeRegistry registry = new NodeRegistry();
    /**
     * The panel is its refresher, so a new colour in mode 2 ends in refresh and a full redraw.
     */
    final ColorModel colorModel = new ColorModel(this);
    final StructureSidePanelModel sidePanelModel = new StructureSidePanelModel(registry);
    final ColorModeView colorModeView;
    final JTree structureTree;
    final Canvas3D canvas;
    final SimpleUniverse universe;
    final PanZoomBehavior behavior;
    /**
     * Shared by every renderer: it holds the colour model and the centre, and the renderers widen
     * its extent while they build.
     */
    private final RenderContext renderContext;
    private Cursor cursorBeforeUpdate;

    public EditorPanel(StructureInfo document, WorkbenchManager workbenchManager) throws InvalidStructureTreeException {
        super(new BorderLayout());
        this.document = document;
        ArrayList atoms = document.getMolecule().getChildrenRecursive(2, false);
        // The centre is the mean atom position: atoms at (0, 0, 0) and (2, 4, 6) give (1, 2, 3).
        // It goes to each renderer and to the render context.
        Point3d center = new Point3d();
        for (Object atom : atoms)
            center.add(new Point3d(((Atom) atom).getX(), ((Atom) atom).getY(), ((Atom) atom).getZ()));
        center.scale(1.0 / atoms.size());
        renderContext = new RenderContext(colorModel, center);

        BranchGroup scene = new BranchGroup();
        // Subunits are built before anything reads the extent, since building is what widens it.
        for (Object subunit : document.getMolecule().getChildren(4))
            scene.addChild(buildSubunit((Subunit) subunit, center));
        // Gives the new geometry its first colours.
        updateAllSubunits(false);
        // A floor of 1 keeps the clip distances and the zoom bound positive for a tiny structure;
        // an extent of 20 gives a back clip of 200, a front clip of 0.2, a zoom bound of 80 and a
        // start distance of 60.
        double radius = Math.max(1, renderContext.getExtent());

        canvas = new EditorCanvas(this, SimpleUniverse.getPreferredConfiguration());
        add(canvas, BorderLayout.CENTER);
        universe = new SimpleUniverse(canvas);
        View view = universe.getViewer().getView();
        view.setBackClipDistance(10 * radius);
        view.setFrontClipDistance(radius / 100);
        BoundingSphere everywhere = new BoundingSphere(new Point3d(), Double.MAX_VALUE);
        // Lights on the platform geometry move with the view, so the directional light stays a
        // headlight as the behaviour pans and zooms.
        PlatformGeometry lights = new PlatformGeometry();
        AmbientLight ambient = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
        ambient.setInfluencingBounds(everywhere);
        DirectionalLight headlight = new DirectionalLight(new Color3f(0.8f, 0.8f, 0.8f), new Vector3f(0.3f, -0.3f, -1f));
        headlight.setInfluencingBounds(everywhere);
        lights.addChild(ambient);
        lights.addChild(headlight);
        universe.getViewingPlatform().setPlatformGeometry(lights);
        // the view may back off to four times the structure's reach and starts at three
        behavior = new PanZoomBehavior(canvas, workbenchManager, this, this, scene,
                new BoundingSphere(new Point3d(), 4 * radius), everywhere);
        universe.getViewingPlatform().setViewPlatformBehavior(behavior);
        behavior.setDistance(3 * radius);
        // The scene goes live last; after this, geometry can change only as the capabilities set
        // in createSceneNode and prepareGeometry allow.
        universe.addBranchGraph(scene);

        colorModeView = new ColorModeView(colorModel, this, workbenchManager);
        structureTree = new JTree(treeNode(document));
        structureTree.addTreeSelectionListener(new StructureTreeSelectionHandler(sidePanelModel));
    }

    /**
     * Makes the subunit's four renderers and one group that holds their branches. Bonds held
     * directly by the subunit and every collection get stick geometry, only collections with atoms
     * get spheres, and the cartoon and the lines take the whole subunit. Each renderer is built,
     * then registered under the subunit's id.
     */
    private BranchGroup buildSubunit(Subunit subunit, Point3d center) throws InvalidStructureTreeException {
        AtomSphereEditor spheres = new AtomSphereEditor(this, NodeAppearance.DEFAULT_ATOM_SIZE, center, renderContext);
        CylinderBondEditor sticks = new CylinderBondEditor(this, center, 100, renderContext);
        for (Object child : subunit.getChildren(false)) {
            if (child instanceof Bond)
                sticks.addBondGeometry((Bond) child);
            if (!(child instanceof NodeCollection))
                continue;
            if (((NodeCollection) child).getChildren(2) != null)
                spheres.createCollectionGeometry((NodeCollection) child);
            sticks.addCollectionGeometry((NodeCollection) child);
        }
        BondLineRenderer lines = new BondLineRenderer(renderContext, center);
        lines.buildSubunitLines(subunit);
        BranchGroup group = new BranchGroup();
        // This order is also the registry order, so updates reach the renderers in it.
        for (AbstractStructureRenderer item : new AbstractStructureRenderer[] {
                spheres, sticks, new LeafItem(this, subunit, center, renderContext), lines}) {
            item.build();
            registry.addItem(subunit.getId(), item);
            group.addChild(item.getBranchGroup());
        }
        return group;
    }

    /**
     * Recurses over getChildren(false); the root stands for the document and takes the molecule's
     * children.
     */
    private DefaultMutableTreeNode treeNode(Object node) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(new NodeWrapper(node));
        ArrayList children = node instanceof StructureInfo ? ((StructureInfo) node).getMolecule().getChildren(false)
                : ((StructureNode) node).getChildren(false);
        if (children != null)
            for (Object child : children)
                treeNode.add(treeNode(child));
        return treeNode;
    }

    /** The level of detail of the spheres, sticks and cartoon. */
    public int getDetailLevel() {
        // A constant; the cartoon reads it when it builds its meshes.
        return 1;
    }

    public JTree getStructureTree() {
        return structureTree;
    }

    public ColorModeView getColorModeView() {
        return colorModeView;
    }

    /** Redraws every subunit: all of it, or (cheaply) only as far as nodes with appearances ask. */
    public void updateAllSubunits(boolean onlyNodesWithAppearances) {
        new AllSubunitsUpdate(this, onlyNodesWithAppearances).run();
    }

    /** Redraws nodes whose appearances were set, then every subunit. */
    public void updateNodes(ArrayList nodes) {
        new NodesUpdate(this, nodes, true).run();
        // The full pass follows whatever the node update did.
        updateAllSubunits(false);
    }

    @Override
    public void refresh(boolean uniform) {
        // The uniform flag is not used: every refresh redraws all subunits in full.
        updateAllSubunits(false);
    }

    void updateSubunit(Subunit subunit, boolean onlyNodesWithAppearances) {
        // True calls each renderer's updateSubunit and false its processSubunit. In the base
        // renderer both refresh visibility and then colour, so they differ only where a renderer
        // overrides one of them.
        for (Object item : registry.getItems(subunit.getId())) {
            if (onlyNodesWithAppearances)
                ((AbstractStructureRenderer) item).updateSubunit(subunit);
            else
                ((AbstractStructureRenderer) item).processSubunit(subunit);
        }
    }

    void updateNode(StructureNode node, boolean recursive) {
        // Reaches only the renderers the registry gives for the node; with recursive set, each
        // renderer dispatches by node type instead of only colouring.
        for (Object item : registry.getItemsFor(node))
            ((AbstractStructureRenderer) item).updateNode(node, recursive);
    }

    void beginUpdate() {
        // Calls must pair: a second beginUpdate before endUpdate saves the wait cursor, and
        // endUpdate then leaves it showing.
        cursorBeforeUpdate = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    void endUpdate() {
        setCursor(cursorBeforeUpdate);
    }
}
