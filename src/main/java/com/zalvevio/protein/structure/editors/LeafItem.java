/*
 * Draws a subunit's cartoon from meshes built over its C-alpha atoms. build picks those atoms, has
 * the meshes made, counts each mesh's colour slots, then colours and compiles the branch.
 * Visibility and colour always follow the subunit held here, whatever node a caller passes.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;
import com.zalvevio.protein.structure.StructureBuilder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.IndexedGeometryArray;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;

/**
 * The cartoon of one subunit (kind 2): StructureBuilder's meshes over its C-alpha atoms and
 * secondary structures. It takes the subunit's cartoon colour, or the model's one colour, and
 * else runs from blue at the first residue to red at the last.
 */
public class LeafItem extends AbstractStructureRenderer {
    private final EditorPanel settings;
    private final Subunit subunit;
    private final Point3d center;
    /**
     * Stays empty when there are too few C-alpha atoms, which leaves a scene node with no
     * geometry.
     */
    private List meshes = new ArrayList();
    /** The number of coloured segments in each mesh. */
    private int[] segments;

    public LeafItem(EditorPanel settings, Subunit subunit, Point3d center, RenderContext renderContext) {
        super(2, renderContext);
        this.settings = settings;
        this.subunit = subunit;
        this.center = center;
    }

    @Override
    public void build() {
        ArrayList cAlphas = new ArrayList();
        ArrayList atoms = subunit.getChildrenRecursive(2, false);
        if (atoms != null)
            for (Object atom : atoms)
                if ("CA".equals(((Atom) atom).getPos()))
                    cAlphas.add(atom);
        // Four or more C-alpha atoms are needed before any mesh is made.
        if (cAlphas.size() > 3)
            meshes = StructureBuilder.buildMeshes(cAlphas, subunit.getSecondaryStructures(), settings.getDetailLevel(), center);
        sceneNode = createSceneNode();
        segments = new int[meshes.size()];
        for (int i = 0; i < segments.length; i++) {
            IndexedGeometryArray mesh = (IndexedGeometryArray) meshes.get(i);
            int[] indices = new int[mesh.getIndexCount()];
            mesh.getColorIndices(0, indices);
            // A mesh's segment count is its highest colour index plus one: indices 0, 1, 1, 2 give
            // 3.
            for (int index : indices)
                segments[i] = Math.max(segments[i], index + 1);
            geometryToNode.put(mesh, subunit);
            sceneNode.addGeometry(prepareGeometry(mesh));
        }
        // First colouring of the meshes just added.
        updateNode(subunit);
        branchGroup = new BranchGroup();
        branchGroup.addChild(sceneNode);
        branchGroup.compile();
    }

    @Override
    public BranchGroup getBranchGroup() {
        return branchGroup;
    }

    @Override
    public void refreshSubunit(Subunit unit) {
        // Each mesh is removed before it may be added back, so it is never in the scene node
        // twice.
        for (Object mesh : meshes) {
            sceneNode.removeGeometry((IndexedGeometryArray) mesh);
            if (isNodeVisible(subunit))
                sceneNode.addGeometry((IndexedGeometryArray) mesh);
        }
    }

    @Override
    public void updateNode(StructureNode node) {
        Color4f color = null;
        try {
            // Always the held subunit: in mode 1 with no cartoon colour the resolver throws and
            // color stays null.
            color = ColorResolver.resolve(subunit, this);
        } catch (InvalidNodeException e) {
            throw new IllegalStateException(e);
        } catch (MissingColorException e) {
            // coloured along the chain below
        }
        int total = 0;
        for (int count : segments)
            total += count;
        int done = 0;
        // done runs across all meshes, so the gradient carries on from one mesh into the next.
        for (int i = 0; i < segments.length; i++) {
            Color4f[] colors = new Color4f[segments[i]];
            // Hue falls from 0.66 (blue) to 0 (red): with 5 segments, done values 0, 2 and 4 give
            // 0.66, 0.33 and 0. The max keeps a single segment from dividing by zero.
            for (int j = 0; j < colors.length; j++, done++)
                colors[j] = color != null ? color
                        : ColorResolver.toColor4f(Color.getHSBColor(0.66f * (1 - done / (float) Math.max(1, total - 1)), 0.8f, 1f));
            ((IndexedGeometryArray) meshes.get(i)).setColors(0, colors);
        }
    }
}
