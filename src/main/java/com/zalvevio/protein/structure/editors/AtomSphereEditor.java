/*
 * Renders every atom of a node collection as a coloured sphere and merges all of a collection's
 * spheres into one triangle-strip array, so each collection has a single geometry in the scene.
 * createCollectionGeometry resolves each atom's colour, builds its sphere through createAtomSphere
 * and joins the spheres in mergeArrays, recording in atomOffsets where each atom's vertices begin.
 * Later edits such as setAtomColor, updateAtom and setTransparent write into that merged array in
 * place at those offsets. Each atom also gets a larger half-transparent sphere, kept aside and
 * added to a shared highlight shape by setNodeHighlighted. build must run after the collection
 * geometries exist and before any highlighting, because it creates the highlight shape and takes
 * the geometries into the scene.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Bond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Constants;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.InvalidStructureTreeException;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeAppearance;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeCollection;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;
import com.sun.j3d.utils.geometry.Sphere;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class AtomSphereEditor extends AbstractStructureRenderer {

    private EditorPanel settings;
    /**
     * Maps each atom to its enlarged, half-transparent highlight sphere; each call to
     * createAtomSphere replaces the entry.
     */
    private HashMap atomSpheres = new HashMap();
    private Shape3D highlightShape;
    /**
     * Shared colour buffer sized to one sphere's vertex count; it is allocated once, on the first
     * sphere, and reused for every whole-sphere colour write.
     */
    private Color4f[] colorBuffer;
    private Point3d[] coordBuffer;
    /**
     * vertexCount is the vertex count of the most recently built sphere, and mergeArrays and
     * updateAtom rely on every sphere having that many vertices.
     */
    private int atomScale, vertexCount;
    /**
     * Maps each atom to the size its sphere was last built with, so atomSizeChanged can tell
     * whether a rebuild is needed.
     */
    private HashMap atomSizes = new HashMap();
    /**
     * Subtracted from every atom position, so the spheres are placed relative to this point.
     */
    private Point3d center;
    /**
     * Index of each atom's first vertex in its collection's merged array; with 1000 vertices per
     * sphere, the third atom merged starts at 2000.
     */
    private HashMap<Atom, Integer> atomOffsets;
    /**
     * Messages for thrown exceptions: index 2 when a collection has no atom children, 3 when
     * colour resolution fails while building, 0 when it fails in updateAtom, and 1 when no
     * collection geometry is found.
     */
    private static final String[] MESSAGES = {
        decode(""), decode(""), decode(""), decode("")
    };

    // XOR-decodes an encoded message with a repeating five-value key
    private static String decode(String s)
    {
        char[] cs = s.toCharArray();
        for(int i = 0; i < cs.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 94;
                break;
            case 1:
                key = 100;
                break;
            case 2:
                key = 82;
                break;
            case 3:
                key = 30;
                break;
            default:
                key = 72;
                break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    public AtomSphereEditor(EditorPanel settings, int atomScale, Point3d center, RenderContext renderContext)
    {
        super(0, renderContext);
        this.settings = settings;
        this.atomScale = atomScale;
        this.center = center;
        atomOffsets = new HashMap<Atom, Integer>();
        geometryToNode = new HashMap();
        branchGroup = new BranchGroup();
    }

    @Override
    public void processBond(Bond bond)
    {
    }

    /**
     * Children of type 2 are cast to Atom. Colour failures become IllegalStateException, so one
     * bad atom aborts the whole collection. Each atom is paired with its sphere so mergeArrays can
     * record the atom's offset.
     */
    public void createCollectionGeometry(NodeCollection nodecollection)
        throws InvalidStructureTreeException
    {
        ArrayList atoms = nodecollection.getChildren(2);
        if(atoms == null)
            throw new InvalidStructureTreeException(MESSAGES[2]);
        ArrayList spheres = new ArrayList();
        Iterator iterator = atoms.iterator();
        while(iterator.hasNext())
        {
            Atom atom = (Atom)iterator.next();
            Color4f color4f = null;
            try
            {
                color4f = ColorResolver.resolve(atom, this);
            }
            catch(InvalidNodeException _ex)
            {
                throw new IllegalStateException(MESSAGES[3]);
            }
            catch(MissingColorException _ex)
            {
                throw new IllegalStateException(MESSAGES[3]);
            }
            spheres.add(new Object[] {atom, createAtomSphere(atom, color4f)});
        }
        TriangleStripArray merged = mergeArrays(spheres);
        merged.setCapability(GeometryArray.ALLOW_FORMAT_READ);
        merged.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
        merged.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
        merged.setCapability(9);
        // Both directions are stored: geometries lets colour and size updates find the array, and
        // geometryToNode lets getNodeForGeometry map a picked array back to its collection.
        geometries.put(nodecollection, merged);
        geometryToNode.put(merged, nodecollection);
    }

    private TriangleStripArray createAtomSphere(Atom atom, Color4f color4f)
    {
        // Sphere radius is size times atom radius over 100; for example, a size of 50 and a radius
        // of 1.5 give 0.75. Divisions grow with the detail level, so detail 2 gives 35.
        recordPosition(new Point3d(atom.getX(), atom.getY(), atom.getZ()));
        int size;
        if(atom.getNodeAppearance() != null && atom.getNodeAppearance().getAtomSize(false) != -1)
            size = atom.getNodeAppearance().getAtomSize(false);
        else
            size = atomScale;
        atomSizes.put(atom, size);
        // GEOMETRY_NOT_SHARED gives this sphere its own geometry, so translating it leaves other
        // spheres untouched.
        Sphere sphere = new Sphere((float)(size * atom.getRadius() / 100D), Sphere.GENERATE_NORMALS | Sphere.GEOMETRY_NOT_SHARED, settings.getDetailLevel() * 10 + 15, new Appearance());
        TriangleStripArray sphereGeometry = (TriangleStripArray)sphere.getShape(0).getGeometry();
        vertexCount = sphereGeometry.getVertexCount();
        if(colorBuffer == null)
            colorBuffer = new Color4f[vertexCount];
        sphereGeometry = copyArray(sphereGeometry);
        // The sphere is built at the origin and moved to the atom's position relative to center.
        // The highlight sphere below gets the same offset so the two stay concentric.
        Vector3d offset = new Vector3d(atom.getX() - center.x, atom.getY() - center.y, atom.getZ() - center.z);
        translateArray(sphereGeometry, offset);
        setArrayColor(sphereGeometry, color4f);
        // The highlight sphere uses twice the symbol's tabulated radius scaled by size and a finer
        // tessellation; detail 2 gives (25)*4 = 100 divisions.
        sphere = new Sphere(2.0F * size * Constants.getAtomRadii(atom.getSymbol()) / 100F, Sphere.GENERATE_NORMALS | Sphere.GEOMETRY_NOT_SHARED, (settings.getDetailLevel() * 10 + 5) * 4, new Appearance());
        TriangleStripArray highlightGeometry = (TriangleStripArray)sphere.getShape(0).getGeometry();
        highlightGeometry = copyArray(highlightGeometry);
        translateArray(highlightGeometry, offset);
        Color4f highlightColors[] = new Color4f[highlightGeometry.getVertexCount()];
        Color4f highlightColor = (Color4f)color4f.clone();
        // Each highlight vertex takes the atom's colour at alpha 0.5; the clone keeps the solid
        // sphere's colour opaque.
        highlightColor.w = 0.5F;
        Arrays.fill(highlightColors, highlightColor);
        highlightGeometry.setColors(0, highlightColors);
        atomSpheres.put(atom, highlightGeometry);
        return sphereGeometry;
    }

    private void setArrayColor(TriangleStripArray t, Color4f color4f)
    {
        Arrays.fill(colorBuffer, color4f);
        t.setColors(0, colorBuffer);
    }

    /**
     * Concatenates the spheres' coordinates, normals, colours and strip counts, assuming every
     * sphere has the first one's vertex and strip counts. With S spheres of V vertices and n
     * strips, the result holds S*V vertices and S*n strip counts. An empty list makes list.get(0)
     * throw IndexOutOfBoundsException.
     */
    private TriangleStripArray mergeArrays(List list)
    {
        TriangleStripArray first = (TriangleStripArray)((Object[])list.get(0))[1];
        int vertexCount = first.getVertexCount();
        Point3f coordinates[] = new Point3f[vertexCount];
        Vector3f normals[] = new Vector3f[vertexCount];
        Color4f colors[] = new Color4f[vertexCount];
        int i;
        for(i = 0; i < vertexCount; i++)
        {
            coordinates[i] = new Point3f();
            normals[i] = new Vector3f();
            colors[i] = new Color4f();
        }

        i = first.getNumStrips();
        int stripCounts[] = new int[i];
        int sphereCount = list.size();
        int numberOfVertices = sphereCount * vertexCount;
        int numberOfStrips = sphereCount * i;
        int allStripCounts[] = new int[numberOfStrips];
        Point3f coordinateArray[] = new Point3f[numberOfVertices];
        Vector3f normalArray[] = new Vector3f[numberOfVertices];
        Color4f colorArray[] = new Color4f[numberOfVertices];
        for(int j = 0; j < numberOfVertices; j++)
        {
            coordinateArray[j] = new Point3f();
            normalArray[j] = new Vector3f();
            colorArray[j] = new Color4f();
        }

        int offset = 0;
        int stripCountOffset = 0;
        TriangleStripArray merged;
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            Object[] entry = (Object[])iterator.next();
            Atom atom = (Atom)entry[0];
            TriangleStripArray sphereGeometry = (TriangleStripArray)entry[1];
            sphereGeometry.getStripVertexCounts(stripCounts);
            System.arraycopy(stripCounts, 0, allStripCounts, stripCountOffset, i);
            stripCountOffset += i;
            int j = 0;
            // Fresh objects are needed for each sphere because arraycopy copies references.
            // Reusing the same objects would leave every slot pointing at the last sphere's
            // values.
            for(j = 0; j < vertexCount; j++)
            {
                coordinates[j] = new Point3f();
                normals[j] = new Vector3f();
                colors[j] = new Color4f();
            }

            sphereGeometry.getCoordinates(0, coordinates);
            System.arraycopy(coordinates, 0, coordinateArray, offset, vertexCount);
            sphereGeometry.getNormals(0, normals);
            System.arraycopy(normals, 0, normalArray, offset, vertexCount);
            sphereGeometry.getColors(0, colors);
            System.arraycopy(colors, 0, colorArray, offset, vertexCount);
            // Record where this atom's vertices begin before the offset moves past them.
            atomOffsets.put(atom, offset);
            offset += vertexCount;
        }

        merged = new TriangleStripArray(numberOfVertices, GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.COLOR_4, allStripCounts);
        prepareGeometry(merged);
        merged.setCoordinates(0, coordinateArray);
        merged.setNormals(0, normalArray);
        merged.setColors(0, colorArray);
        return merged;
    }

    @Override
    public void build()
    {
        highlightShape = new Shape3D();
        highlightShape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        highlightShape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        highlightShape.setPickable(false);
        // A deep clone, so changing the transparency here leaves the base appearance shared by
        // other renderers unchanged. This assumes the base appearance has transparency attributes.
        Appearance thisAppearance = (Appearance)baseAppearance.cloneNodeComponent(true);
        thisAppearance.getTransparencyAttributes().setTransparency(0.2F);
        thisAppearance.getTransparencyAttributes().setTransparencyMode(TransparencyAttributes.NICEST);
        highlightShape.setAppearance(thisAppearance);
        sceneNode = createSceneNode();
        sceneNode.setPickable(true);
        // Only geometries already built by createCollectionGeometry are added, so collections
        // built after this call are not shown until build runs again.
        Iterator iterator = geometries.values().iterator();
        while(iterator.hasNext())
        {
            GeometryArray geometryarray = (GeometryArray)iterator.next();
            sceneNode.addGeometry(geometryarray);
        }
        branchGroup = new BranchGroup();
        branchGroup.addChild(sceneNode);
        branchGroup.addChild(highlightShape);
        // Bounds are not recomputed automatically and the group is compiled, so its structure is
        // fixed once built.
        branchGroup.setBoundsAutoCompute(false);
        branchGroup.setCollidable(false);
        branchGroup.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
        branchGroup.compile();
    }

    @Override
    public BranchGroup getBranchGroup()
    {
        return branchGroup;
    }

    @Override
    public void setAtomColor(Atom atom, Color4f color4f)
    {
        NodeCollection nodecollection = (NodeCollection)atom.getParent();
        TriangleStripArray trianglestriparray = (TriangleStripArray)geometries.get(nodecollection);
        Arrays.fill(colorBuffer, color4f);
        trianglestriparray.setColors(atomOffsets.get(atom), colorBuffer);
    }

    @Override
    public void setBondColor(Bond bond, Color4f color4f)
    {
    }

    @Override
    public void setNodeHighlighted(StructureNode structurenode, boolean flag)
    {
        if(structurenode.getType() == 2)
        {
            if(flag)
            {
                GeometryArray geometryarray = (GeometryArray)atomSpheres.get(structurenode);
                highlightShape.addGeometry(geometryarray);
            } else
            {
                GeometryArray geometryarray = (GeometryArray)atomSpheres.get(structurenode);
                highlightShape.removeGeometry(geometryarray);
            }
        } else
        if(structurenode.getType() == 3)
        {
            Iterator iterator = structurenode.getChildren(2).iterator();
            while(iterator.hasNext())
            {
                Atom atom = (Atom)iterator.next();
                setNodeHighlighted(atom, flag);
            }
        }
    }

    /**
     * Does nothing unless the size differs from the recorded one. Otherwise it rebuilds the
     * sphere, which also replaces the highlight sphere, and copies only its coordinates over the
     * atom's slice of the collection array. Colours and normals are left as they were. The parent
     * of type 3 is tried first, then the parent of type 0.
     */
    public void updateAtom(Atom atom)
    {
        if(atomSizeChanged(atom))
        {
            TriangleStripArray sphereGeometry;
            try
            {
                sphereGeometry = createAtomSphere(atom, ColorResolver.resolve(atom, this));
            }
            catch(InvalidNodeException _ex)
            {
                throw new IllegalStateException(MESSAGES[0]);
            }
            catch(MissingColorException _ex)
            {
                throw new IllegalStateException(MESSAGES[0]);
            }
            TriangleStripArray collectionGeometry = (TriangleStripArray)geometries.get(atom.getParent(3));
            if(collectionGeometry == null)
                collectionGeometry = (TriangleStripArray)geometries.get(atom.getParent(0));
            if(collectionGeometry == null)
                throw new IllegalStateException(MESSAGES[1]);
            // Unboxing throws NullPointerException for an atom that was never merged.
            int offset = atomOffsets.get(atom);
            if(coordBuffer == null)
            {
                coordBuffer = new Point3d[vertexCount];
                for(int j = 0; j < vertexCount; j++)
                    coordBuffer[j] = new Point3d();

            }
            sphereGeometry.getCoordinates(0, coordBuffer);
            collectionGeometry.setCoordinates(offset, coordBuffer);
        }
    }

    /**
     * Records the new size as a side effect, so a second call with the same size returns false.
     * For example, if 100 is stored and the size is now 150, it stores 150 and returns true. An
     * atom with no record always counts as changed.
     */
    private boolean atomSizeChanged(Atom atom)
    {
        int size;
        if(atom.getNodeAppearance() != null)
            size = atom.getNodeAppearance().getAtomSize(true);
        else
            size = atomScale;
        Integer previous = (Integer)atomSizes.get(atom);
        if(previous != null)
        {
            if(previous.intValue() != size)
            {
                atomSizes.put(atom, size);
                return true;
            } else
            {
                return false;
            }
        } else
        {
            atomSizes.put(atom, size);
            return true;
        }
    }

    @Override
    public void processCollection(NodeCollection nodecollection)
    {
        super.processCollection(nodecollection);
        ArrayList arraylist;
        // A size set on the collection's appearance applies to all of its atom children, so each
        // one is checked and rebuilt if its size changed. Afterwards every node carrying its own
        // appearance is processed, which lets atom-level settings take effect.
        if(nodecollection.getNodeAppearance() != null && nodecollection.getNodeAppearance().getAtomSize(false) != -1)
        {
            arraylist = nodecollection.getChildren(2);
            if(arraylist != null)
            {
                for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
                    updateAtom((Atom)iterator.next());
            }
        }
        arraylist = nodecollection.getNodesWithAppearances();
        if(arraylist == null)
            return;
        for(Iterator iterator1 = nodecollection.getNodesWithAppearances().iterator(); iterator1.hasNext();)
            processNode((StructureNode)iterator1.next());
    }

    @Override
    public void processAtom(Atom atom)
    {
        // An atom is rebuilt only when its own appearance sets a size other than -1; otherwise
        // only updateNode runs.
        clearAtom(atom);
        updateNode(atom);
        if(atom.getNodeAppearance() == null)
            return;
        else
            if(atom.getNodeAppearance().getAtomSize(false) != -1)
                updateAtom(atom);
    }

    @Override
    public void processSubunit(Subunit subunit)
    {
        super.processSubunit(subunit);
        ArrayList arraylist;
        // Like processCollection, except that atoms are gathered recursively through the subunit's
        // descendants.
        if(subunit.getNodeAppearance() != null && subunit.getNodeAppearance().getAtomSize(false) != -1)
        {
            arraylist = subunit.getChildrenRecursive(2, false);
            if(arraylist != null)
            {
                for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
                    updateAtom((Atom)iterator.next());
            }
        }
        arraylist = subunit.getNodesWithAppearances();
        if(arraylist == null)
            return;
        for(Iterator iterator1 = subunit.getNodesWithAppearances().iterator(); iterator1.hasNext();)
            processNode((StructureNode)iterator1.next());
    }

    @Override
    public void updateSubunit(Subunit subunit)
    {
        refreshSubunit(subunit);
        if(hasDisplayedAtoms(subunit) || needsUpdate(subunit))
            updateNode(subunit);
    }

    @Override
    protected boolean hasDisplayedAtoms(Subunit subunit)
    {
        // Returns true at the first node with an appearance that displays atoms. A node without an
        // appearance counts when the default atom display is TRUE; the null check keeps an unset
        // default from being unboxed.
        ArrayList arraylist = subunit.getNodesWithAppearances();
        if(arraylist == null)
            return false;
        Iterator iterator = arraylist.iterator();
        while(iterator.hasNext())
        {
            StructureNode structurenode = (StructureNode)iterator.next();
            NodeAppearance nodeappearance = structurenode.getNodeAppearance();
            if(nodeappearance != null && nodeappearance.displayAtoms(true))
                return true;
            if(nodeappearance == null && NodeAppearance.DEFAULT_ATOM_DISPLAY != null && NodeAppearance.DEFAULT_ATOM_DISPLAY.booleanValue())
                return true;
        }
        return false;
    }

    @Override
    public StructureNode getNodeForGeometry(GeometryArray geometryarray)
    {
        return (StructureNode)geometryToNode.get(geometryarray);
    }

    @Override
    public void setTransparent(boolean flag)
    {
        // Rewrites the alpha of every valid vertex in every collection geometry: 0.5 when
        // transparent, 1.0 otherwise. The single Color4f is reused as scratch for each read and
        // write.
        Color4f color4f = new Color4f();
        for(Iterator iterator = geometries.values().iterator(); iterator.hasNext();)
        {
            GeometryArray geometryarray = (GeometryArray)iterator.next();
            int i = geometryarray.getValidVertexCount();
            for(int j = 0; j < i; j++)
            {
                geometryarray.getColor(j, color4f);
                color4f.w = flag ? 0.5F : 1.0F;
                geometryarray.setColor(j, color4f);
            }

        }
    }

    @Override
    public void clearAtom(Atom atom)
    {
    }

    @Override
    public void clearBond(Bond bond)
    {
    }

}
