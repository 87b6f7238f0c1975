package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.AbstractLinkage;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Bond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeAppearance;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeCollection;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The base of the editor's renderers. One renderer draws one subunit in one way, its kind:
 * 0 atoms as spheres, 1 bonds as sticks, 2 the cartoon, 4 bonds as lines. The base holds what
 * they share, prepares their geometry and hands a node on to the per-type hooks they override.
 */
public abstract class AbstractStructureRenderer {

    /** Read but never set. */
    public static boolean skipFlag;
    public static boolean renderFlag;

    protected final int kind;
    protected final RenderContext renderContext;
    protected BranchGroup branchGroup;
    protected Shape3D sceneNode;
    /** Lit, with vertex colours and their alpha: the scene node's appearance. */
    protected Appearance baseAppearance;
    /** Unlit, for lines. */
    protected Appearance appearance;
    /** The geometry of each node (collection or bond) that has one. */
    protected HashMap geometries = new HashMap();
    protected HashMap geometryToNode = new HashMap();
    protected HashMap detachedGeometries = new HashMap();
    protected Color4f[] baseColors;
    private Object drawnWith;

    protected AbstractStructureRenderer(int kind, RenderContext renderContext) {
        this.kind = kind;
        this.renderContext = renderContext;
        baseAppearance = new Appearance();
        baseAppearance.setMaterial(new Material());
        baseAppearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, 0f));
        appearance = new Appearance();
        appearance.setRenderingAttributes(new RenderingAttributes());
    }

    public int getKind() {
        return kind;
    }

    public abstract BranchGroup getBranchGroup();

    /** Builds the scene node and branch group from the geometries made so far. */
    public abstract void build();

    // ------------------------------------------------------------- dispatch

    /** Applies the appearance of a node: hands it on to the hook of its type. */
    public void processNode(StructureNode node) {
        switch (node.getType()) {
        case 0:
        case 3:
            processCollection((NodeCollection) node);
            break;
        case 1:
            processBond((Bond) node);
            break;
        case 2:
            processAtom((Atom) node);
            break;
        case 4:
            processSubunit((Subunit) node);
            break;
        default:
            updateNode(node);
        }
    }

    public void processAtom(Atom atom) {
        updateNode(atom);
    }

    public void processBond(Bond bond) {
        updateNode(bond);
    }

    public void processCollection(NodeCollection collection) {
        refreshCollection(collection);
        updateNode(collection);
    }

    public void processSubunit(Subunit subunit) {
        refreshSubunit(subunit);
        updateNode(subunit);
    }

    public void updateNode(StructureNode node, boolean recursive) {
        if (recursive)
            processNode(node);
        else
            updateNode(node);
    }

    /** Colours a node, or each atom and bond below it, as ColorResolver finds it. */
    public void updateNode(StructureNode node) {
        if (node.getType() == 2)
            setAtomColor((Atom) node, colorOf(node));
        else if (node.getType() == 1)
            setBondColor((Bond) node, colorOf(node));
        else if (node.getType() == 0 || node.getType() == 3) {
            // bonds first: a bond's line half at an atom of another collection keeps the bond's colour
            ArrayList bonds = node.getChildren(1);
            if (bonds != null)
                for (Object bond : bonds)
                    updateBond((Bond) bond);
            updateCollection((NodeCollection) node);
        }
        else if (node instanceof NodeCollection && node.getChildren(false) != null)
            for (Object child : node.getChildren(false))
                updateNode((StructureNode) child);
        if (node.getType() == 4)
            drawnWith = colorState();
    }

    public void updateSubunit(Subunit subunit) {
        refreshSubunit(subunit);
        updateNode(subunit);
    }

    public void updateCollection(NodeCollection collection) {
        ArrayList atoms = collection.getChildren(2);
        if (atoms != null)
            for (Object atom : atoms)
                setAtomColor((Atom) atom, colorOf((Atom) atom));
    }

    public void updateAtom(Atom atom) {
        setAtomColor(atom, colorOf(atom));
    }

    public void updateBond(Bond bond) {
        setBondColor(bond, colorOf(bond));
    }

    public void updateLinkage(AbstractLinkage linkage) {
    }

    /** Whether the colour model changed since the subunit was last coloured. */
    protected boolean needsUpdate(Subunit subunit) {
        return !colorState().equals(drawnWith);
    }

    protected boolean hasDisplayedAtoms(Subunit subunit) {
        return false;
    }

    private Object colorState() {
        ColorModel model = renderContext.getColorModel();
        return Arrays.asList(model.getMode(), model.getColor());
    }

    private Color4f colorOf(StructureNode node) {
        try {
            return ColorResolver.resolve(node, this);
        } catch (InvalidNodeException e) {
            throw new IllegalStateException(e);
        } catch (MissingColorException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------- visibility

    /** Whether the node's appearance (or the defaults) shows what this renderer draws. */
    protected boolean isNodeVisible(StructureNode node) {
        NodeAppearance nodeAppearance = node.getNodeAppearance();
        if (nodeAppearance == null)
            nodeAppearance = new NodeAppearance();
        switch (kind) {
        case 0:
            return nodeAppearance.displayAtoms(true);
        case 1:
            return nodeAppearance.displayStickmodel(true);
        case 2:
            return nodeAppearance.displayCartoon(true);
        default:
            return nodeAppearance.displayBonds(true);
        }
    }

    /** Shows or hides the geometry of each collection in the subunit. */
    public void refreshSubunit(Subunit subunit) {
        ArrayList nodes = subunit.getChildren(true);
        if (nodes != null)
            for (Object node : nodes)
                if (node instanceof NodeCollection)
                    refreshCollection((NodeCollection) node);
    }

    public void refreshCollection(NodeCollection collection) {
        GeometryArray geometry = (GeometryArray) geometries.get(collection);
        if (geometry == null)
            return;
        sceneNode.removeGeometry(geometry);
        if (isNodeVisible(collection))
            sceneNode.addGeometry(geometry);
    }

    public void removeNode(StructureNode node) {
        GeometryArray geometry = (GeometryArray) geometries.get(node);
        if (geometry == null)
            return;
        sceneNode.removeGeometry(geometry);
        detachedGeometries.put(node, geometry);
    }

    public void removeBond(Bond bond) {
        removeNode(bond);
    }

    public void removeCollection(NodeCollection collection) {
        removeNode(collection);
    }

    public void removeSubunit(Subunit subunit) {
        ArrayList nodes = subunit.getChildren(true);
        if (nodes != null)
            for (Object node : nodes)
                removeNode((StructureNode) node);
    }

    public void attachCollection(NodeCollection collection) {
        attachNode(collection);
    }

    /** Puts the geometry that removeNode took away back, if the node is visible. */
    public void attachNode(StructureNode node) {
        GeometryArray geometry = (GeometryArray) detachedGeometries.remove(node);
        if (geometry != null && isNodeVisible(node))
            sceneNode.addGeometry(geometry);
    }

    public void attachSubunit(Subunit subunit) {
        ArrayList nodes = subunit.getChildren(true);
        if (nodes != null)
            for (Object node : nodes)
                attachNode((StructureNode) node);
    }

    // ------------------------------------------------------------- hooks with nothing to do by default

    public void addAtom(Atom atom) {
    }

    public void addBond(Bond bond) {
    }

    public void addSubunit(Subunit subunit) {
    }

    public void addCollection(NodeCollection collection) {
    }

    public void removeAtom(Atom atom) {
    }

    public void clearAtom(Atom atom) {
    }

    public void clearBond(Bond bond) {
    }

    public void clearLinkage(AbstractLinkage linkage) {
    }

    public void setAtomColor(Atom atom, Color4f color) {
    }

    public void setBondColor(Bond bond, Color4f color) {
    }

    public void setCollectionColor(NodeCollection collection, Color4f color) {
    }

    public void setSubunitColor(Subunit subunit, Color4f color) {
    }

    public void setLinkageColor(AbstractLinkage linkage, Color4f color) {
    }

    public void setNodeVisible(StructureNode node, boolean visible) {
    }

    public void setNodeHighlighted(StructureNode node, boolean highlighted) {
    }

    public void setHighlighted(boolean highlighted) {
    }

    /** Makes the drawn geometry see-through. */
    public void setTransparent(boolean transparent) {
    }

    public StructureNode getNodeForGeometry(GeometryArray geometry) {
        return (StructureNode) geometryToNode.get(geometry);
    }

    // ------------------------------------------------------------- geometry

    protected Shape3D createSceneNode() {
        Shape3D shape = new Shape3D();
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape.setAppearance(baseAppearance);
        return shape;
    }

    /**
     * Lets a geometry be read and changed once it is live; one without colours is first copied
     * into one with them.
     */
    protected <T extends GeometryArray> T prepareGeometry(T geometry) {
        if ((geometry.getVertexFormat() & GeometryArray.COLOR_4) != GeometryArray.COLOR_4)
            geometry = (T) copyArray((TriangleStripArray) geometry);
        for (int capability : new int[] {GeometryArray.ALLOW_COORDINATE_READ, GeometryArray.ALLOW_COORDINATE_WRITE,
                GeometryArray.ALLOW_COLOR_READ, GeometryArray.ALLOW_COLOR_WRITE, GeometryArray.ALLOW_NORMAL_READ,
                GeometryArray.ALLOW_COUNT_READ, GeometryArray.ALLOW_FORMAT_READ})
            geometry.setCapability(capability);
        return geometry;
    }

    /** A copy with coordinates, normals and colours (with alpha) of a strip array. */
    protected TriangleStripArray copyArray(TriangleStripArray source) {
        int count = source.getVertexCount();
        int[] strips = new int[source.getNumStrips()];
        source.getStripVertexCounts(strips);
        TriangleStripArray copy = new TriangleStripArray(count,
                GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.COLOR_4, strips);
        float[] values = new float[3 * count];
        source.getCoordinates(0, values);
        copy.setCoordinates(0, values);
        source.getNormals(0, values);
        copy.setNormals(0, values);
        return copy;
    }

    protected void translateArray(GeometryArray geometry, Vector3d offset) {
        Point3d point = new Point3d();
        for (int i = 0; i < geometry.getVertexCount(); i++) {
            geometry.getCoordinate(i, point);
            point.add(offset);
            geometry.setCoordinate(i, point);
        }
    }

    /** Gives every vertex of the geometry the colour. */
    protected void setGeometryColor(GeometryArray geometry, Color4f color) {
        if (geometry == null)
            return;
        if (baseColors == null || baseColors.length != geometry.getVertexCount())
            baseColors = new Color4f[geometry.getVertexCount()];
        Arrays.fill(baseColors, color);
        geometry.setColors(0, baseColors);
    }

    /** Notes the offset from the structure's centre of the geometry being made. */
    protected void setOffset(Vector3d offset) {
        renderContext.extend(offset.length());
    }

    /** Notes a position (in the structure's coordinates) that the geometry being made covers. */
    protected void recordPosition(Point3d position) {
        renderContext.extend(position.distance(renderContext.getCenter()));
    }
}
