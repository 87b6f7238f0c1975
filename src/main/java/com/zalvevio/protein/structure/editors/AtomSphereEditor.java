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
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class AtomSphereEditor extends AbstractStructureRenderer {

    private EditorPanel settings;
    private HashMap atomSpheres = new HashMap();
    private Shape3D highlightShape;
    private Color4f[] colorBuffer;
    private Point3d[] coordBuffer;
    private int atomScale, vertexCount;
    private HashMap atomSizes = new HashMap();
    private Point3d center;
    private HashMap<Atom, Integer> atomOffsets;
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

    public AtomSphereEditor(EditorPanel settings, int i, Point3d point3d, RenderContext rendercontext)
    {
        super(0, rendercontext);
        this.settings = settings;
        atomScale = i;
        center = point3d;
        atomOffsets = new HashMap<Atom, Integer>();
        geometryToNode = new HashMap();
        branchGroup = new BranchGroup();
    }

    @Override
    public void processBond(Bond bond)
    {
    }

    public void createCollectionGeometry(NodeCollection nodecollection)
        throws InvalidStructureTreeException
    {
        ArrayList arraylist = nodecollection.getChildren(2);
        if(arraylist == null)
            throw new InvalidStructureTreeException(MESSAGES[2]);
        ArrayList arraylist1 = new ArrayList();
        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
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
            arraylist1.add(new Object[] {atom, createAtomSphere(atom, color4f)});
        } while(true);
        TriangleStripArray terrain = mergeArrays(arraylist1);
        terrain.setCapability(17);
        terrain.setCapability(1);
        terrain.setCapability(0);
        terrain.setCapability(17);
        terrain.setCapability(9);
        geometries.put(nodecollection, terrain);
        geometryToNode.put(terrain, nodecollection);
    }

    private TriangleStripArray createAtomSphere(Atom atom, Color4f color4f)
    {
        recordPosition(new Point3d(atom.getX(), atom.getY(), atom.getZ()));
        int i;
        if(atom.getNodeAppearance() != null && atom.getNodeAppearance().getAtomSize(false) != -1)
            i = atom.getNodeAppearance().getAtomSize(false);
        else
            i = atomScale;
        atomSizes.put(atom, new Integer(i));
        TriangleStripArray trianglestriparray;
        Sphere sphere = new Sphere((float)(((double)(i * atom.getRadius())) / 100D), 17, settings.getDetailLevel() * 10 + 15, new Appearance());
        trianglestriparray = (TriangleStripArray)sphere.getShape(0).getGeometry();
        vertexCount = trianglestriparray.getVertexCount();
        if(colorBuffer == null)
            colorBuffer = new Color4f[vertexCount];
        trianglestriparray = copyArray(trianglestriparray);
        Vector3d vector3d = new Vector3d(atom.getX() - center.x, atom.getY() - center.y, atom.getZ() - center.z);
        translateArray(trianglestriparray, vector3d);
        setArrayColor(trianglestriparray, color4f);
        sphere = new Sphere(2.0F * (float)i * Constants.getAtomRadii(atom.getSymbol()) / 100F, 17, (settings.getDetailLevel() * 10 + 5) * 4, new Appearance());
        TriangleStripArray trianglestriparray1 = (TriangleStripArray)sphere.getShape(0).getGeometry();
        trianglestriparray1 = copyArray(trianglestriparray1);
        translateArray(trianglestriparray1, vector3d);
        Color4f acolor4f[] = new Color4f[trianglestriparray1.getVertexCount()];
        Color4f color4f1 = (Color4f)color4f.clone();
        color4f1.w = 0.5F;
        Arrays.fill(acolor4f, color4f1);
        trianglestriparray1.setColors(0, acolor4f);
        atomSpheres.put(atom, trianglestriparray1);
        return trianglestriparray;
    }

    private void setArrayColor(TriangleStripArray t, Color4f color4f)
    {
        Arrays.fill(colorBuffer, color4f);
        t.setColors(0, colorBuffer);
    }

    private TriangleStripArray mergeArrays(List list)
    {
        List list1 = list;
        List list2 = list1;
        TriangleStripArray trianglestriparray2 = (TriangleStripArray)((Object[])list1.get(0))[1];
        int vertexCount = trianglestriparray2.getVertexCount();
        Point3f p3af1[] = new Point3f[vertexCount];
        Vector3f v3af1[] = new Vector3f[vertexCount];
        Color4f c4af1[] = new Color4f[vertexCount];
        int i;
        for(i = 0; i < vertexCount; i++)
        {
            p3af1[i] = new Point3f();
            v3af1[i] = new Vector3f();
            c4af1[i] = new Color4f();
        }

        i = trianglestriparray2.getNumStrips();
        int ai[] = new int[i];
        int j = list1.size();
        int k = j * vertexCount;
        int l = j * i;
        int ai2[] = new int[l];
        Point3f p3af[] = new Point3f[k];
        Vector3f v3af[] = new Vector3f[k];
        Color4f c4af[] = new Color4f[k];
        for(int i3 = 0; i3 < k; i3++)
        {
            p3af[i3] = new Point3f();
            v3af[i3] = new Vector3f();
            c4af[i3] = new Color4f();
        }

        int j1 = 0;
        int k1 = 0;
        TriangleStripArray trianglestriparray3;
        for(Iterator iterator = list2.iterator(); iterator.hasNext();)
        {
            Object[] entry = (Object[])iterator.next();
            Atom atom = (Atom)entry[0];
            TriangleStripArray trianglestriparray = (TriangleStripArray)entry[1];
            trianglestriparray.getStripVertexCounts(ai);
            System.arraycopy(ai, 0, ai2, k1, i);
            k1 += i;
            int l1 = 0;
            for(l1 = 0; l1 < vertexCount; l1++)
            {
                p3af1[l1] = new Point3f();
                v3af1[l1] = new Vector3f();
                c4af1[l1] = new Color4f();
            }

            trianglestriparray.getCoordinates(0, p3af1);
            System.arraycopy(p3af1, 0, p3af, j1, vertexCount);
            trianglestriparray.getNormals(0, v3af1);
            System.arraycopy(v3af1, 0, v3af, j1, vertexCount);
            trianglestriparray.getColors(0, c4af1);
            System.arraycopy(c4af1, 0, c4af, j1, vertexCount);
            atomOffsets.put(atom, j1);
            j1 += vertexCount;
        }

        trianglestriparray3 = new TriangleStripArray(k, 15, ai2);
        prepareGeometry(trianglestriparray3);
        trianglestriparray3.setCoordinates(0, p3af);
        trianglestriparray3.setNormals(0, v3af);
        trianglestriparray3.setColors(0, c4af);
        return trianglestriparray3;
    }

    @Override
    public void build()
    {
        highlightShape = new Shape3D();
        highlightShape.setCapability(12);
        highlightShape.setCapability(13);
        highlightShape.setPickable(false);
        Appearance thisAppearance = (Appearance)baseAppearance.cloneNodeComponent(true);
        thisAppearance.getTransparencyAttributes().setTransparency(0.2F);
        thisAppearance.getTransparencyAttributes().setTransparencyMode(1);
        highlightShape.setAppearance(thisAppearance);
        sceneNode = createSceneNode();
        sceneNode.setPickable(true);
        Iterator iterator = geometries.values().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            GeometryArray geometryarray = (GeometryArray)iterator.next();
            sceneNode.addGeometry(geometryarray);
        } while(true);
        branchGroup = new BranchGroup();
        branchGroup.addChild(sceneNode);
        branchGroup.addChild(highlightShape);
        branchGroup.setBoundsAutoCompute(false);
        branchGroup.setCollidable(false);
        branchGroup.setCapability(1);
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
        trianglestriparray.setColors(((Integer)atomOffsets.get(atom)).intValue(), colorBuffer);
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
            do
            {
                if(!iterator.hasNext())
                    break;
                Atom atom = (Atom)iterator.next();
                setNodeHighlighted(atom, flag);
            } while(true);
        }
    }

    public void updateAtom(Atom atom)
    {
        if(atomSizeChanged(atom))
        {
            TriangleStripArray trianglestriparray;
            try
            {
                trianglestriparray = createAtomSphere(atom, ColorResolver.resolve(atom, this));
            }
            catch(InvalidNodeException _ex)
            {
                throw new IllegalStateException(MESSAGES[0]);
            }
            catch(MissingColorException _ex)
            {
                throw new IllegalStateException(MESSAGES[0]);
            }
            TriangleStripArray trianglestriparray1 = (TriangleStripArray)geometries.get(atom.getParent(3));
            if(trianglestriparray1 == null)
                trianglestriparray1 = (TriangleStripArray)geometries.get(atom.getParent(0));
            if(trianglestriparray1 == null)
                throw new IllegalStateException(MESSAGES[1]);
            int i = ((Integer)atomOffsets.get(atom)).intValue();
            if(coordBuffer == null)
            {
                coordBuffer = new Point3d[vertexCount];
                for(int j = 0; j < vertexCount; j++)
                    coordBuffer[j] = new Point3d();

            }
            trianglestriparray.getCoordinates(0, coordBuffer);
            trianglestriparray1.setCoordinates(i, coordBuffer);
        }
    }

    private boolean atomSizeChanged(Atom atom)
    {
        int i;
        if(atom.getNodeAppearance() != null)
            i = atom.getNodeAppearance().getAtomSize(true);
        else
            i = atomScale;
        Integer integer = (Integer)atomSizes.get(atom);
        if(integer != null)
        {
            if(integer.intValue() != i)
            {
                atomSizes.put(atom, new Integer(i));
                return true;
            } else
            {
                return false;
            }
        } else
        {
            atomSizes.put(atom, new Integer(i));
            return true;
        }
    }

    @Override
    public void processCollection(NodeCollection nodecollection)
    {
        super.processCollection(nodecollection);
        ArrayList arraylist;
        if(nodecollection.getNodeAppearance() != null && nodecollection.getNodeAppearance().getAtomSize(false) != -1)
        {
            arraylist = nodecollection.getChildren(2);
            if(arraylist != null)
            {
                Atom atom;
                for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); updateAtom(atom))
                    atom = (Atom)iterator.next();
            }
        }
        arraylist = nodecollection.getNodesWithAppearances();
        if(arraylist == null)
            return;
        StructureNode structurenode;
        for(Iterator iterator1 = nodecollection.getNodesWithAppearances().iterator(); iterator1.hasNext(); processNode(structurenode))
            structurenode = (StructureNode)iterator1.next();
    }

    @Override
    public void processAtom(Atom atom)
    {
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
        if(subunit.getNodeAppearance() != null && subunit.getNodeAppearance().getAtomSize(false) != -1)
        {
            arraylist = subunit.getChildrenRecursive(2, false);
            if(arraylist != null)
            {
                Atom atom;
                for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); updateAtom(atom))
                    atom = (Atom)iterator.next();
            }
        }
        arraylist = subunit.getNodesWithAppearances();
        if(arraylist == null)
            return;
        StructureNode structurenode;
        for(Iterator iterator1 = subunit.getNodesWithAppearances().iterator(); iterator1.hasNext(); processNode(structurenode))
            structurenode = (StructureNode)iterator1.next();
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
        ArrayList arraylist = subunit.getNodesWithAppearances();
        if(arraylist == null)
            return false;
        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            StructureNode structurenode = (StructureNode)iterator.next();
            NodeAppearance nodeappearance = structurenode.getNodeAppearance();
            if(nodeappearance != null && nodeappearance.displayAtoms(true))
                return true;
            if(nodeappearance == null && NodeAppearance.DEFAULT_ATOM_DISPLAY != null && NodeAppearance.DEFAULT_ATOM_DISPLAY.booleanValue())
                return true;
        } while(true);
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
