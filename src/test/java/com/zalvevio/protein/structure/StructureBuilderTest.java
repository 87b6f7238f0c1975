/*
 * Tests StructureBuilder's static helpers. A ribbon is built from a chain of points and
 * per-residue atom types, split into parts, and coloured by gradient or per part. Triangle fans
 * and segments are added as ShadedTriangle children, flattened to points, and compared with the
 * Java 3D indexed meshes that buildMeshes makes from atoms and secondary structures.
 */
package com.zalvevio.protein.structure;

import static org.junit.jupiter.api.Assertions.*;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.SecondaryStructure;
import com.zalvevio.api.clc.graphics.components.ColorGradientManager;
import com.zalvevio.protein.structure.StructureBuilder.AtomType;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

class StructureBuilderTest {

    private static Vector3[] chain(int n) {
        Vector3[] v = new Vector3[n];
        // A helix of radius 2.3 that turns 1.7 radians and rises 1.5 per point.
        for (int i = 0; i < n; i++) v[i] = new Vector3(2.3 * Math.cos(i * 1.7), 2.3 * Math.sin(i * 1.7), 1.5 * i);
        return v;
    }

    /**
     * Follows the first child down until it reaches a ShadedTriangle.
     */
    private static Color colorOf(RenderGroup group) {
        Object child = group.getChildren().get(0);
        return child instanceof RenderGroup ? colorOf((RenderGroup) child) : ((ShadedTriangle) child).color;
    }

    @Test
    void ribbonIsColouredAndFlattenedToPoints() {
        AtomType[] types = new AtomType[12];
        Arrays.fill(types, StructureBuilder.COIL);
        // Indices 3 to 7 are helix, since fill's end index 8 is exclusive, so the type changes
        // twice along the chain.
        Arrays.fill(types, 3, 8, StructureBuilder.HELIX);
        RenderGroup ribbon = StructureBuilder.buildRibbon(chain(12), new Vector3[12], types, 1);

        List parts = StructureBuilder.subGroups(ribbon);
        assertTrue(parts.size() > 1, "the profile change splits the ribbon");
        StructureBuilder.colorByGradient(ribbon, ColorGradientManager.getGradients()[18]);
        List pieces = StructureBuilder.allSubGroups(ribbon);
        // The first piece takes gradient 18's colour at 0, and the last piece its colour at 1.
        assertEquals(ColorGradientManager.getGradients()[18].getColor(0f), colorOf((RenderGroup) pieces.get(0)));
        assertEquals(ColorGradientManager.getGradients()[18].getColor(1f), colorOf((RenderGroup) pieces.get(pieces.size() - 1)));

        Color second = colorOf((RenderGroup) parts.get(1));
        Color[] colors = new Color[parts.size()];
        // Only part 0 gets a colour; the null entries leave the other parts as they were.
        colors[0] = Color.WHITE;
        StructureBuilder.colorBySegments(ribbon, colors);
        assertEquals(Color.WHITE, colorOf((RenderGroup) parts.get(0)));
        assertEquals(second, colorOf((RenderGroup) parts.get(1)), "null entries keep their colour");

        RenderGroup triangles = new RenderGroup();
        VectorPair[] fan = new VectorPair[5];
        for (int i = 0; i < fan.length; i++) fan[i] = new VectorPair(new Vector3(Math.cos(i), Math.sin(i), 0), new Vector3(0, 0, 1));
        StructureBuilder.addFan(triangles, fan, true, Color.RED);
        StructureBuilder.addSegments(triangles, chain(4), Color.RED);
        // A five-pair fan yields three triangles, and a four-point chain yields three segments.
        assertEquals(3 + 3, triangles.getChildren().size());
        ShadedTriangle flipped = (ShadedTriangle) triangles.getChildren().get(0);
        // With the flag set, the first triangle's second vertex is fan[2].
        assertSame(fan[2], flipped.vertexB);
        Point3d[] points = StructureBuilder.toPoints(triangles);
        assertEquals(9, points.length);
        // The first point is fan[0]'s position, (cos 0, sin 0, 0).
        assertEquals(new Point3d(1, 0, 0), points[0]);
    }

    @Test
    void buildMeshesMakesOneIndexedMeshPerRibbonPart() {
        Vector3[] v = chain(10);
        List atoms = new java.util.ArrayList();
        // Atoms are shifted by +5 in x and the centre (5, 0, 0) is passed, so the meshes lie in
        // the same frame as v.
        for (int i = 0; i < v.length; i++) atoms.add(new Atom(i + 1, "C", "CA", v[i].x + 5, v[i].y, v[i].z));
        List seco = List.of(new SecondaryStructure(1, 3, 7));

        AtomType[] types = new AtomType[10];
        Arrays.fill(types, StructureBuilder.COIL);
        Arrays.fill(types, 2, 7, StructureBuilder.HELIX);
        RenderGroup ribbon = StructureBuilder.buildRibbon(v, new Vector3[10], types, 0);

        List meshes = StructureBuilder.buildMeshes(atoms, seco, 0, new Point3d(5, 0, 0));
        assertEquals(StructureBuilder.subGroups(ribbon).size(), meshes.size(), "one mesh per ribbon part");
        int triangles = 0;
        for (Object o : meshes) {
            IndexedTriangleArray mesh = (IndexedTriangleArray) o;
            assertTrue(mesh.getIndexCount() > 0 && mesh.getIndexCount() % 3 == 0);
            triangles += mesh.getIndexCount() / 3;
        }
        // Each mesh holds whole triangles, and their total must match the ribbon built with the
        // helix at indices 2 to 6.
        assertEquals(StructureBuilder.toPoints(ribbon).length / 3, triangles, "the helix range from the secondary structure");
    }
}
