package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.AbstractLinkage;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Bond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.NodeCollection;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Renders bonds as lines, each split at its midpoint into two halves
 * coloured after the atoms at either end.
 * The structure is placed relative to the given center point.
 */
public class BondLineRenderer extends AbstractStructureRenderer {
    
    /** Where is the centre of the protein located. */
    private Point3d center;
    
    /**
     * Maps Atoms to a collection of indeces, referencing the start of lines in a geometryArray.
     */
    private HashMap<Atom,ArrayList<Integer>> atomLineIndices;
    
    /**
     * Maps bonds to a collection of indeces, referencing the line in a geometryArray.
     */ 
    private HashMap<Bond,ArrayList<Integer>> bondLineIndices;

    /** Error messages, stored encoded and decoded when the class is loaded. */
    private static final String[] errorMessages = {
        decode(""),
        decode(""),
        decode("")
    };

    private static String decode( String encoded ) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 44;
                    break;
                default:
                    mask = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    /**
     * Create a new line-bond renderer
     *
     * @param context the render context.
     * @param center the centre reference point of the protein.
     */
    public BondLineRenderer( RenderContext context, Point3d center) {
            super( 4, context );
            this.center = center;
            atomLineIndices = new HashMap<Atom,ArrayList<Integer>>();
            bondLineIndices = new HashMap<Bond,ArrayList<Integer>>();
    }

    /** 
     *   Makes lines for one subunit.
     *
     * @param node the subunit we're making geometry for.
     */
    public void buildSubunitLines( Subunit node ) {
        
        ArrayList children = node.getChildren(false);
        if (children == null) return;
        
        for (Object obj : children) {
            if (obj instanceof NodeCollection) {                
                ArrayList<Bond> bonds = ((NodeCollection)obj).getChildren(1);  
                ArrayList<Object[]> geometries = new ArrayList<Object[]>();
                if (bonds == null) continue;
                for (Bond bond : bonds) {
                    Object[] dataArray = createBondGeometry(bond);
                    geometries.add(dataArray);
                }
                // Now, merge the geometries to speed up rendering.
                LineArray lineArray = mergeBondLines( (NodeCollection)obj, geometries);
                this.geometries.put( (NodeCollection)obj, lineArray );
            }
        }       
    }
        
    /**
     *   Make geometry for a single bond.
     * @param bond The bond being made
     * @return an array holding the two half-bond LineArrays and the bond
     */
    private Object[] createBondGeometry( Bond bond ) {
        
        Object[] dataArray = null;
        
        Atom a1 = bond.getAtom1();
        Atom a2 = bond.getAtom2();
        
        // Offset of this bond relative to the centre
        setOffset( new Vector3d( 
                    bond.getCenterX() - center.x,
                    bond.getCenterY() - center.y,
                    bond.getCenterZ() - center.z ));

        Point3d p1 = new Point3d( a1.getX() - center.x, a1.getY() - center.y, a1.getZ() - center.z);
        Point3d p2 = new Point3d( a2.getX() - center.x, a2.getY() - center.y, a2.getZ() - center.z);
        
        Point3d[] points;
        
        // Each half of the bond runs from an atom to the midpoint
        Point3d midpoint = midpoint(p1,p2);
        
        points = new Point3d[4];
        points[0] = p1;
        points[1] = midpoint;
        points[2] = (Point3d)midpoint.clone();
        points[3] = p2;
        
           LineArray leftLine = new LineArray( 2, LineArray.COORDINATES | LineArray.NORMALS | LineArray.COLOR_4 );
                                    
            LineArray rightLine = new LineArray( 2, LineArray.COORDINATES | LineArray.NORMALS | LineArray.COLOR_4 );
        
        Color4f color1 = null;
        Color4f color2 = null;
        
        try {
            color1 = ColorResolver.resolve( a1, this );
            color2 = ColorResolver.resolve( a2, this );
        } catch (InvalidNodeException ex) {
            throw new IllegalStateException(errorMessages[1]);
        } catch (MissingColorException cx) {
            throw new IllegalStateException(errorMessages[1]);
        }

        rightLine.setCoordinate( 0, points[2] );
        rightLine.setCoordinate( 1, points[3] );

        leftLine.setCoordinate( 0, points[0] );
        leftLine.setCoordinate( 1, points[1] );

        leftLine.setColor( 0, color1 );
        leftLine.setColor( 1, color1 );

        rightLine.setColor( 0, color2 );
        rightLine.setColor( 1, color2 );
        
        // capabilities needed to read and change the geometry later
        leftLine.setCapability( LineArray.ALLOW_COUNT_READ );
        leftLine.setCapability( LineArray.ALLOW_COORDINATE_WRITE );
        leftLine.setCapability( LineArray.ALLOW_COORDINATE_READ );
        leftLine.setCapability( LineArray.ALLOW_COLOR_WRITE );
        
        rightLine.setCapability( LineArray.ALLOW_COUNT_READ );
        rightLine.setCapability( LineArray.ALLOW_COORDINATE_WRITE );
        rightLine.setCapability( LineArray.ALLOW_COORDINATE_READ );
        rightLine.setCapability( LineArray.ALLOW_COLOR_WRITE );

        // Create array of objects
        dataArray = new Object[4];
        dataArray[0] = leftLine;
        dataArray[1] = rightLine;
        
        dataArray[2] = bond;
            
        return dataArray;
    }   
    
    /**
     *   Merges many line geometries belonging to same subunit, and saves the lookup index for each atom/bond for fast color changing.
     * @param collection the node collection containing the geometries
     * @param geometryList geometries to merge
     * @return the resulting line array.
     */
    private LineArray mergeBondLines(NodeCollection collection, List geometryList) {
        
        // Initial arrays to temporarily hold the input vertices
        int vertexCount = ((LineArray)((Object[])geometryList.get(0))[0]).getVertexCount();
        Point3f[] tmpPos = new Point3f[vertexCount];
        Vector3f[] tmpNorm = new Vector3f[vertexCount];
        Color4f[] tmpCol = new Color4f[vertexCount];
        for (int i=0; i < vertexCount; i++) {
            tmpPos[i] = new Point3f();
            tmpNorm[i] = new Vector3f();
            tmpCol[i] = new Color4f();
        }    
        
        // The position and normals of output geometry
        int lineCount = geometryList.size();
        int outVertexCount = 2*lineCount*vertexCount;
        Point3f[] pos = new Point3f[outVertexCount];
        Vector3f[] norm = new Vector3f[outVertexCount];
        Color4f[] col = new Color4f[outVertexCount];
        for (int i=0; i < outVertexCount; i++) {
            pos[i] = new Point3f();
            norm[i] = new Vector3f();
            col[i] = new Color4f();
        }            
        
        
        // Go through all geometry objects, recording their position data.
        // Note, that two positions will be recorded tor each line.
        int offset = 0;
        for (Iterator it = geometryList.iterator(); it.hasNext();) {
            
            Object[] geoObj = (Object[]) it.next();
            LineArray leftLine = (LineArray)geoObj[0];
            LineArray rightLine = (LineArray)geoObj[1];
            Bond bond = (Bond)geoObj[2];
            
            // Get the vertices from the atoms defining the bond
            Atom a1 = bond.getAtom1();
            Atom a2 = bond.getAtom2();
            
            // First entry in vertex array
            int v = offset;
            
            // Get position of left atom
            for (int i=0; i < vertexCount; i++) {
                tmpPos[i] = new Point3f();
                tmpNorm[i] = new Vector3f();
                tmpCol[i] = new Color4f();
            }
            leftLine.getCoordinates( 0, tmpPos );
            System.arraycopy(tmpPos,0,pos,v,vertexCount);
            leftLine.getNormals( 0, tmpNorm );
            System.arraycopy(tmpNorm,0,norm,v,vertexCount);
            leftLine.getColors( 0, tmpCol );
            System.arraycopy(tmpCol,0,col,v,vertexCount);
            
            // Get position of right atom
            for (int i=0; i < vertexCount; i++) {
                tmpPos[i] = new Point3f();
                tmpNorm[i] = new Vector3f();
                tmpCol[i] = new Color4f();
            }
            rightLine.getCoordinates( 0, tmpPos );
            System.arraycopy(tmpPos,0,pos,v+vertexCount,vertexCount);
            rightLine.getNormals( 0, tmpNorm );
            System.arraycopy(tmpNorm,0,norm,v+vertexCount,vertexCount);        
            rightLine.getColors( 0, tmpCol );
            System.arraycopy(tmpCol,0,col,v+vertexCount,vertexCount);
            
             // Now record the indices for the positions of the limits of the two lines belongning to this bond
             
            // The positions of the left colors (atom1)
            ArrayList<Integer> colors1 = atomLineIndices.get(a1);
            ArrayList<Integer> colors2 = atomLineIndices.get(a2);
            if (colors1 == null)  {
                colors1 = new ArrayList<Integer>();
                atomLineIndices.put(a1,colors1);
            }
            
            // The positions of the right colors (atom2)
            if (colors2 == null) {
                colors2 = new ArrayList<Integer>();
                atomLineIndices.put(a2,colors2);
                
            }
            //  position of bond lines
            ArrayList<Integer> bondLineIndex = bondLineIndices.get(bond);
            if (bondLineIndex == null) {
                bondLineIndex = new ArrayList<Integer>();
                bondLineIndices.put(bond,bondLineIndex);
            }
            
            if (a1.getParent() == collection) colors1.add(new Integer(offset));
            if (a2.getParent() == collection) colors2.add(new Integer(offset+2));
            if (bond.getParent() == collection) {bondLineIndex.add(new Integer(offset)); bondLineIndex.add(new Integer(offset+2));}
            
            // Remember where to place the next entry
            offset += 2*vertexCount;
        }
        
        // Finally, make full arrays and store them into the lineArray
        LineArray result = new LineArray( outVertexCount, LineArray.COORDINATES | LineArray.NORMALS | LineArray.COLOR_4 );
        
        prepareGeometry(result);
        result.setCoordinates( 0, pos);  
        result.setNormals( 0, norm );  
        result.setColors( 0, col );  
        
      return result;  
            
    }    
    

    /**
     * Returns the midpoint of two points.
     */
    protected static Point3d midpoint( Point3d p1, Point3d p2 ) {
        
        Point3d result = new Point3d();
        
        result.x =  (p1.x + p2.x) / 2;
        result.y =  (p1.y + p2.y) / 2;
        result.z =  (p1.z + p2.z) / 2;
        
        return result;
    }  
    
    /**
     *   Update visibility and color of a collection.
     * @param node the collection
     */
    @Override
    public void updateCollection( NodeCollection node ) {                        
        refreshCollection(node);
        
        Color4f color =null;
    
        try {
            color = ColorResolver.resolve( node, this );
            setCollectionColor(node, color);
        } catch (InvalidNodeException ex) {
            throw new IllegalStateException(errorMessages[0]);
        } catch (MissingColorException cx) {
            // Fall back to colouring each atom separately
            ArrayList atoms = node.getChildren(2);
            if (atoms == null) return;
            for (Object atom : atoms) {
                updateAtom((Atom)atom);                
            }            
        }
    }
    
    
        // ===========================================================
    //                       Update Methods
     // ===========================================================
     
     /**
     *   Update a bond: Update the bond color.
    * @param bond the bond
    */
    @Override
    public void updateBond( Bond bond ) {
        
        Color4f color=null;
        try {
            color = ColorResolver.resolve( bond, this );
            setBondColor(bond, color);
        } catch (InvalidNodeException ex) {
            throw new IllegalStateException(errorMessages[2]);
        } catch (MissingColorException cx) {
            throw new IllegalStateException(errorMessages[2]);
        }

        clearBond(bond);
    }
    
    /**
     *   Update the color of an atom.
    * @param atom the atom
     */
    @Override
    public void updateAtom( Atom atom ) {
        
        Color4f color=null;
        try {
            color = ColorResolver.resolve( atom, this );
            setAtomColor(atom, color);
        } catch (InvalidNodeException ex) {
            throw new IllegalStateException(errorMessages[2]);
        } catch (MissingColorException cx) {
            throw new IllegalStateException(errorMessages[2]);
        }

        clearAtom(atom);
    }
    
    /**
     *   Update the state of a linkage. Does nothing since we don't render linakges.
    * @param linkage the linkage
     */
    @Override
    public void updateLinkage( AbstractLinkage linkage ) {}
     
    
    /**
     *   Update a subunit.
    *
    * @param node the subunit
     */
    @Override
    public void updateSubunit( Subunit node ) {        
        updateCollection(node);
    }
    
    
    /**
     *   Rebuild entire scene. To be called to finalize initialization
     * of the renderer and/or when parts of the scene are added/removed
     */
    @Override
    public void build() {
        
        LineAttributes lineAttributes = new LineAttributes( 2f, LineAttributes.PATTERN_SOLID, true );

        ColoringAttributes attr = new ColoringAttributes( new Color3f( Color.WHITE ),
        ColoringAttributes.SHADE_FLAT );
        // We want to change the coloring later
        attr.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        
        appearance.setColoringAttributes( attr );
        appearance.getRenderingAttributes().setIgnoreVertexColors(false);
        
        sceneNode = createSceneNode();
        sceneNode.setAppearance( appearance );
         
        appearance.setLineAttributes(lineAttributes);
        
        if (geometries.values() != null) {
        for (Iterator it = geometries.values().iterator(); it.hasNext(); ) {
            Object o = it.next();
            sceneNode.addGeometry((LineArray)o);

        }
        }
        branchGroup = new BranchGroup();
        branchGroup.addChild(sceneNode);
        
        branchGroup.setBoundsAutoCompute(false);
        branchGroup.setCollidable(false);
        
        branchGroup.compile();
    }

  /**
   *   Return the branch group for adding to scene graph.
   *
   * @return a <code>BranchGroup<code> containing the java3d scene graph
   */
  @Override
  public BranchGroup getBranchGroup() {
      return branchGroup;
  }

    /**
     *   Set the color of all geometries.
     * @param node the subunit.
     * @param color the color 
     */
    @Override
    public void setSubunitColor(Subunit node, Color4f color) {
        
        for (Iterator it = geometries.values().iterator(); it.hasNext(); ) {
            LineArray geometry = (LineArray)(it.next());
            setGeometryColor(geometry, color);
        }   
        
        
    }


    /**
     *   Set color for a collection.
     * @param collection the collection
     * @param color the new color.
     */
    @Override
    public void setCollectionColor(NodeCollection collection, Color4f color) {
        setGeometryColor((GeometryArray)geometries.get(collection), color);
    }
    
    /**
     *   Set color for a linkage.
     * @param linkage the linkage
     * @param color the new color.
     */
    @Override
    public void setLinkageColor(AbstractLinkage linkage, Color4f color) {}
    
        /**
     *   Set the color of an atom
    * @param color The color to use. 
    *  If <code>null<code>, the color in the model is used.
    *
    * @param atom the atom
     */
    @Override
    public void setAtomColor( Atom atom, Color4f color ) {
        
        if (color == null) {
            try {
                    color = ColorResolver.resolve( atom, this );
            } catch (InvalidNodeException ex) {
                throw new IllegalStateException(errorMessages[0]);
            } catch (MissingColorException cx) {
                throw new IllegalStateException(errorMessages[0]);
            }
        }
        
        ArrayList<Integer> lineIndices = atomLineIndices.get(atom);
        if (lineIndices == null) return;
        
        Iterator it = lineIndices.iterator();
        while (it.hasNext()) {
            int index = ((Integer)it.next()).intValue();
            
            // Find the node
            NodeCollection parent = (NodeCollection)atom.getParent();
            LineArray geometry = (LineArray) geometries.get(parent);
            
            // Sanity check
            if (geometry == null) continue;
            
            try {
                geometry.setColor(index,color);
                geometry.setColor(index+1,color);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }
    
    /**
     *   Set the color of a bond
    * @param color The color to use.
    *  If <code>null<code>, the color in the model is used.
    * @param bond the bond
     */
    @Override
    public void setBondColor( Bond bond, Color4f color ) {        
         
        if (color == null) {
            try {
                    color = ColorResolver.resolve( bond, this );
            } catch (InvalidNodeException ex) {
                throw new IllegalStateException(errorMessages[0]);
            } catch (MissingColorException cx) {
                throw new IllegalStateException(errorMessages[0]);
            }
        }
      
        ArrayList<Integer> lineIndices = bondLineIndices.get(bond);
        if (lineIndices == null) return;
        
        Iterator it = lineIndices.iterator();
        while (it.hasNext()) {
            int index = ((Integer)it.next()).intValue();
            NodeCollection parent = (NodeCollection)bond.getParent();
            LineArray geometry = (LineArray) geometries.get(parent);
            
            // Sanity check
            if (geometry == null) continue;
        
            try {
                geometry.setColor(index,color);
                geometry.setColor(index+1,color);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }
    
    @Override
    public void clearAtom(Atom atom) {
    }
    
    @Override
    public void clearBond(Bond bond) {
    }
    
    @Override
    public void refreshCollection(NodeCollection node) {
        boolean visible = isNodeVisible(node);
        LineArray lArray = (LineArray)geometries.get(node);
        
        // Re-add the geometry only if the collection is visible
        try {
            sceneNode.removeGeometry(lArray);
            if (visible) {
                sceneNode.addGeometry(lArray);
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        detachedGeometries.put(node, lArray);
    }
    
    @Override
    public void clearLinkage(AbstractLinkage linkage) {
    }
    
    public Color4f getNodeColor(StructureNode node) {
        return null;
    }  
    
    @Override
    public void setHighlighted(boolean b) {
    }
    
    @Override
    public void updateNode(StructureNode sNode, boolean b) {
    } 

}
