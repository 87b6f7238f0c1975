/*
 * Draws the bonds of a 3D structure as shaded cylinders for a Java 3D scene and ignores atoms. For
 * each bond, a cylinder along the y axis is generated, rotated onto the line between its two
 * atoms, moved to the bond centre relative to `center`, and coloured. A lone bond keeps its own
 * geometry in `geometries`. Bonds of a collection are packed into one merged strip array, and
 * `vertexOffsets` records where each bond's vertices start so `setBondColor` can recolour just
 * that slice. `build` puts every stored geometry into a fresh scene node under a compiled
 * `BranchGroup`, and `addBond` later adds to that same scene node.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Bond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Constants;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeCollection;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;
import com.sun.j3d.utils.geometry.Cylinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class CylinderBondEditor extends AbstractStructureRenderer {
    private EditorPanel context;
    private Point3d center;
    /**
     * Maps each standalone bond geometry back to its bond; only `addBondGeometry` fills it.
     */
    private HashMap bondsByArray;
    /**
     * Start index of each bond's vertices inside its collection's merged geometry, written by
     * `mergeGeometry`.
     */
    private HashMap<Bond, Integer> vertexOffsets;
    private float radius;
    /**
     * Vertex count of the most recently built cylinder; every bond uses the same radius and detail
     * level here, so one value serves all bonds.
     */
    private int vertexCount;
    /**
     * Shared scratch array sized to one cylinder, reused by `setBondColor` to write one bond's
     * colours.
     */
    private Color4f[] colors;
    private static final String ERROR_MESSAGE = decode("");

    // XOR-decodes an encoded string literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal decoded strings share a single instance.
        return new String(chars).intern();
    }

    public CylinderBondEditor(EditorPanel context, Point3d center, float radius, RenderContext renderContext) {
        super(1, renderContext);
        this.context = context;
        this.center = center;
        // Scales the given radius by 0.2/100, so an input of 100 gives a cylinder radius of 0.2
        // and 50 gives 0.1.
        this.radius = 0.2f * (radius / 100.0f);
        bondsByArray = new HashMap<>();
        vertexOffsets = new HashMap<>();
        // Created empty so `getBranchGroup` returns a usable group even before `build` runs.
        branchGroup = new BranchGroup();
    }

    @Override
    public void addAtom(Atom addedAtom) {
        // we only render bonds
    }

    @Override
    public void addBond(Bond addedBond) {
        // Dropping any earlier geometry first means re-adding a bond replaces its cylinder instead
        // of stacking a second one.
        removeBond(addedBond);
        addBondGeometry(addedBond);
        if (isNodeVisible(addedBond))
            sceneNode.addGeometry((GeometryArray) geometries.get(addedBond));
    }

    @Override
    public void addSubunit(Subunit addedSubunit) {
        // Same remove-then-attach order as `addBond`, so adding twice does not duplicate.
        removeSubunit(addedSubunit);
        attachSubunit(addedSubunit);
    }

    @Override
    public void addCollection(NodeCollection collection) {
        removeCollection(collection);
        attachCollection(collection);
    }

    public void addBondGeometry(Bond bond) {
        TriangleStripArray addedGeometry = createBondGeometry(bond);
        geometries.put(bond, addedGeometry);
        bondsByArray.put(addedGeometry, bond);
    }

    /**
     * Builds one merged geometry for all bonds of the collection.
     *
     * @param collection the collection to use
     */
    public void addCollectionGeometry(NodeCollection collection) {
        // A null child list leaves `geometries` untouched, so the collection gets no merged entry.
        List bonds = collection.getChildren(1);
        if (bonds == null) {
            return;
        }

        ArrayList<Object[]> geometryAndBond = new ArrayList<>();
        for (Iterator iterator = bonds.iterator(); iterator.hasNext(); ) {
            Bond bond = (Bond) iterator.next();
            TriangleStripArray geometry = createBondGeometry(bond);
            geometryAndBond.add(new Object[] {bond, geometry});
        }
        TriangleStripArray geometry = mergeGeometry(geometryAndBond);
        // Keyed by the collection itself; `setBondColor` finds it through the bond's parent and
        // indexes into it with `vertexOffsets`.
        geometries.put(collection, geometry);
    }

    private TriangleStripArray createBondGeometry(Bond bond) {
        Atom atomOne = bond.getAtom1();
        Atom atomTwo = bond.getAtom2();

        double length = Constants.calcDistance(atomOne, atomTwo);
        Vector3f directionVector = new Vector3f((float) (atomTwo.getX() - atomOne.getX()),
                (float) (atomTwo.getY() - atomOne.getY()), (float) (atomTwo.getZ() - atomOne.getZ()));
        Vector3f yAxis = new Vector3f(0.0f, 1.0f, 0.0f);
        // Tilt needed to swing the cylinder's y axis onto the bond; `rotX` by this angle sends
        // (0,1,0) to (0,cos θ,sin θ).
        double thetaX = angleBetween(yAxis, directionVector);
        Vector3f projectedDirection = new Vector3f(directionVector.x, 0.0f, directionVector.z);
        Vector3f zAxis = new Vector3f(0.0f, 0.0f, 1.0f);
        // `angleBetween` returns only an unsigned angle from the z axis, so the sign of x picks
        // the side. Example: direction (1,0,0) gives thetaX = π/2, turning y into (0,0,1), then
        // thetaY = +π/2, turning that into (1,0,0).
        float thetaY = sign(directionVector.x) * angleBetween(zAxis, projectedDirection);
        Transform3D rotateX = new Transform3D();
        rotateX.rotX(thetaX);
        Transform3D rotateY = new Transform3D();
        rotateY.rotY(thetaY);
        Transform3D finalTransform = new Transform3D();
        double translateX = bond.getCenterX() - center.x;
        double translateY = bond.getCenterY() - center.y;
        double translateZ = bond.getCenterZ() - center.z;
        Vector3d translation = new Vector3d(translateX, translateY, translateZ);
        finalTransform.setTranslation(translation);
        // The product is translation·Ry·Rx, so each vertex is rotated about x first, then about y,
        // then translated; swapping the `mul` calls would point cylinders the wrong way.
        finalTransform.mul(rotateY);
        finalTransform.mul(rotateX);
        setOffset(translation);
        Appearance appearance = new Appearance();
        // Cylinder along the y axis; it is rotated onto the bond direction and moved to the bond centre
        TriangleStripArray geometry = prepareGeometry((TriangleStripArray) new Cylinder(radius, (float) length, Cylinder.GENERATE_NORMALS | Cylinder.GEOMETRY_NOT_SHARED, context.getDetailLevel() * 3 + 5, 1,
                appearance).getShape(0).getGeometry());
        // Colour read access is needed later by `getColors` in `mergeGeometry` and `getColor` in
        // `setTransparent`.
        geometry.setCapability(GeometryArray.ALLOW_COLOR_READ);
        vertexCount = geometry.getVertexCount();
        // Both colour arrays are sized once, from the first bond built, and kept afterwards.
        if (baseColors == null) {
            baseColors = new Color4f[vertexCount];
            Arrays.fill(baseColors, new Color4f());
        }
        if (colors == null) {
            colors = new Color4f[vertexCount];
            Arrays.fill(colors, new Color4f());
        }

        applyTransform(geometry, finalTransform);
        try {
            setGeometryColor(geometry, ColorResolver.resolve(bond, this));
        } catch (InvalidNodeException e) {
            // Either colour lookup failure aborts building with an unchecked exception, so no
            // uncoloured cylinder is returned.
            throw new IllegalStateException(ERROR_MESSAGE);

        } catch (MissingColorException e) {
            throw new IllegalStateException(ERROR_MESSAGE);
        }

        return geometry;
    }

    private TriangleStripArray mergeGeometry(List geometryAndBond) {

        // All buffers are sized from the first bond's geometry, so every bond in the list is
        // expected to have the same vertex and strip counts. Example: three bonds with 48 vertices
        // and 2 strips each give 144 vertices, 6 strip counts and offsets 0, 48 and 96.
        TriangleStripArray bondArray = (TriangleStripArray) ((Object[]) geometryAndBond.get(0))[1];
        Point3f[] coordinates = new Point3f[bondArray.getVertexCount()];
        Vector3f[] normals = new Vector3f[bondArray.getVertexCount()];
        Color4f[] colors = new Color4f[bondArray.getVertexCount()];
        for (int i = 0; i < coordinates.length; i++) {
            coordinates[i] = new Point3f();
            normals[i] = new Vector3f();
            colors[i] = new Color4f();
        }
        int numberOfVertices = geometryAndBond.size() * coordinates.length;
        int[] bondVertexCountArray = new int[bondArray.getNumStrips()];
        int[] bondStripCountArray = new int[geometryAndBond.size() * bondVertexCountArray.length];
        Point3f[] coordinateArray = new Point3f[geometryAndBond.size() * coordinates.length];
        Vector3f[] normalArray = new Vector3f[geometryAndBond.size() * normals.length];
        Color4f[] colorArray = new Color4f[geometryAndBond.size() * colors.length];
        for (int i = 0; i < coordinateArray.length; i++) {
            coordinateArray[i] = new Point3f();
            normalArray[i] = new Vector3f();
            colorArray[i] = new Color4f();
        }
        int stripCountOffset = 0;
        int offset = 0;
        for (Iterator iterator = geometryAndBond.iterator(); iterator.hasNext(); ) {
            Object[] pair = (Object[]) iterator.next();
            TriangleStripArray bondGeometry = (TriangleStripArray) pair[1];
            Bond bond = (Bond) pair[0];
            bondGeometry.getStripVertexCounts(bondVertexCountArray);
            System.arraycopy(bondVertexCountArray, 0, bondStripCountArray, stripCountOffset, bondVertexCountArray.length);
            stripCountOffset += bondVertexCountArray.length;
            // `getCoordinates` and the other getters fill the existing objects, and `arraycopy`
            // copies only references. Without fresh objects here, the next bond would overwrite
            // vertices already placed for earlier bonds.
            for (int i = 0; i < coordinates.length; i++) {
                coordinates[i] = new Point3f();
                normals[i] = new Vector3f();
                colors[i] = new Color4f();
            }
            bondGeometry.getCoordinates(0, coordinates);
            System.arraycopy(coordinates, 0, coordinateArray, offset, coordinates.length);
            bondGeometry.getNormals(0, normals);
            System.arraycopy(normals, 0, normalArray, offset, normals.length);
            bondGeometry.getColors(0, colors);
            System.arraycopy(colors, 0, colorArray, offset, colors.length);
            // Recorded before advancing, so the value is the index of this bond's first vertex in
            // the merged array.
            vertexOffsets.put(bond, offset);
            offset += coordinates.length;
        }
        TriangleStripArray geometry = new TriangleStripArray(numberOfVertices, TriangleStripArray.COORDINATES | TriangleStripArray.NORMALS | TriangleStripArray.COLOR_4, bondStripCountArray);
        prepareGeometry(geometry);
        geometry.setCoordinates(0, coordinateArray);
        geometry.setNormals(0, normalArray);
        geometry.setColors(0, colorArray);
        return geometry;
    }

    private void applyTransform(GeometryArray geometry, Transform3D transform) {
        for (int i = 0; i < geometry.getVertexCount(); i++) {
            Point3d coordinates = new Point3d();
            geometry.getCoordinate(i, coordinates);
            transform.transform(coordinates);
            geometry.setCoordinate(i, coordinates);
            Vector3f normal = new Vector3f();
            geometry.getNormal(i, normal);
            // Normals go through the same transform. Translation does not affect vectors, so only
            // the rotation applies to them.
            transform.transform(normal);
            geometry.setNormal(i, normal);
        }
    }

    private float angleBetween(Vector3f firstVector, Vector3f secondVector) {
        double dotProduct = firstVector.dot(secondVector);
        double angle;
        // A zero dot product skips the division. This also covers a zero-length vector, such as
        // the xz projection of a vertical bond, which then yields π/2 instead of NaN.
        if (dotProduct == 0) {
            angle = Math.PI/2;
        } else {
            angle = Math.acos(dotProduct / (firstVector.length() * secondVector.length()));

        }
        return (float) angle;
    }

    private float sign(float value) {
        // Zero counts as positive, so a bond with x = 0 rotates by +thetaY.
        return (value == 0) ? 1 : value/Math.abs(value);
    }

    /**
     * Rebuild the structure data required for rendering the bond geometry as
     * well as the branch group used to display the geometry in the 3D viewer.
     */
    @Override
    public void build() {
        sceneNode = createSceneNode();
        // This includes both standalone bond geometries and merged collection geometries, since
        // both live in the same map.
        for (GeometryArray geometry : (Collection<GeometryArray>) geometries.values()) {
            sceneNode.addGeometry(geometry);
        }
        branchGroup = new BranchGroup();
        branchGroup.addChild(sceneNode);
        // Automatic bounds and collision are turned off before `compile`, because a compiled group
        // cannot be changed this way afterwards.
        branchGroup.setBoundsAutoCompute(false);
        branchGroup.setCollidable(false);
        branchGroup.compile();
    }

    @Override
    public BranchGroup getBranchGroup() {
        return branchGroup;
    }

    @Override
    public void setAtomColor(Atom atom, Color4f color) {

    }

    @Override
    public void setBondColor(Bond bond, Color4f color) {
        TriangleStripArray geometry = null;
        int offset = 0;
        // The parent type code decides where the vertices live: type 4 uses the bond's own
        // geometry from offset 0, while types 3 and 0 use the parent collection's merged geometry
        // at the bond's recorded offset.
        if (bond.getParent().getType() == 4) {
            geometry = (TriangleStripArray) geometries.get(bond);
        } else if (bond.getParent().getType() == 3 || bond.getParent().getType() == 0){
            NodeCollection bonds = (NodeCollection) bond.getParent();
            offset = vertexOffsets.get(bond);
            geometry = (TriangleStripArray) geometries.get(bonds);
        }
        // Every slot holds the same colour reference, and `setColors` writes `colors.length`
        // entries, which covers exactly one cylinder's vertices from `offset`.
        Arrays.fill(colors, color);
        geometry.setColors(offset, colors);
    }

    @Override
    public void setNodeVisible(StructureNode node, boolean visible) {

    }

    /**
     * Sets the alpha of the color vertices in the represented geometry to 50%
     * if translucent, else back to 100%.
     *
     * @param translucent true, if translucent
     */
    @Override
    public void setTransparent(boolean translucent) {
        float alphaValue = 1.0f;

        if (translucent) {
            alphaValue = 0.5f;
        }

        Color4f vertexColor = new Color4f();

        for (GeometryArray geometry : (Collection<GeometryArray>) geometries.values()) {
            // Only the alpha changes; RGB is read back and written unchanged, so switching between
            // 0.5 and 1.0 keeps each vertex's colour.
            for (int i = 0, nVertices = geometry.getValidVertexCount();
                     i < nVertices; i++) {
                geometry.getColor(i, vertexColor);
                vertexColor.w = alphaValue;
                geometry.setColor(i, vertexColor);

            }
        }
    }

    @Override
    public void removeAtom(Atom atom) {
        // we only render bonds
    }

    @Override
    public void removeBond(Bond bond) {
        GeometryArray geometry = (GeometryArray) geometries.get(bond);

        // Bonds that never got geometry, such as a first `addBond` call, are ignored.
        if (geometry == null) {
            return;
        }

        if (isNodeVisible(bond)) {
            sceneNode.removeGeometry(geometry);
            geometries.remove(bond);
            return;
        }
        sceneNode.removeGeometry(geometry);
    }
}
