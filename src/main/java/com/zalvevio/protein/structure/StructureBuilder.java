/*
 * Turns a chain of atom positions into a smooth tube-and-ribbon triangle mesh whose cross-section
 * follows each residue's secondary-structure type, then packs it into Java3D indexed triangle
 * arrays. buildMeshes centres the atoms, labels each one from the SecondaryStructure ranges and
 * calls buildRibbon. buildRibbon Bezier-subdivides the path, carries a pair of normal axes along
 * it, twists them towards guide points at bends and emits one ResidueFrame per sample.
 * addRibbonFaces stitches consecutive frames into triangles, nested as top-level groups, then join
 * groups, then triangles. buildMeshes flattens each top-level group into one array, and the colour
 * and point helpers walk the same tree.
 */
package com.zalvevio.protein.structure;

import com.zalvevio.api.base.math.misc.NumericTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.SecondaryStructure;
import com.zalvevio.api.clc.graphics.components.ColorGradient;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.Point3d;

public class StructureBuilder {

    /**
     * Types are compared by identity (==), so only the three shared instances below are
     * meaningful.
     */
    public static class AtomType {}
    /**
     * Indexed by the quality or material index; the count of interpolated samples per residue, and
     * an index above 3 throws.
     */
    public static final int[] SUBDIVISIONS = {6, 12, 24, 48};
    public static final AtomType COIL = new AtomType();
    public static final AtomType SHEET = new AtomType();
    public static final AtomType HELIX = new AtomType();

    private static final String[] MESSAGES = {"", "", ""};

    private static double[] subdivide(double[] vals, int subdiv)
    {
      // Output has vals.length*subdiv+1 samples, and vals[k] lands at index k*subdiv+subdiv/2. For
      // example, 4 values with subdiv 6 give 25 samples, with the inputs at 3, 9, 15 and 21. At
      // least 3 values are needed.
      double[] newVals = new double[(vals.length) * subdiv + 1];

      // First half segment before vals[0] is linearly extrapolated (t<0), then the curve runs to
      // vals[1]. At t=0 interpolate returns vals[0], which puts it at index subdiv/2.
      for (int i = 0; i < subdiv + subdiv / 2; i++)
      {
        newVals[i] = interpolate(vals[0], vals[1], vals[2], (double) i / subdiv - 0.5D);
      }

      // Inner segments from vals[i] to vals[i+1] use both neighbours, so they start at i=1 and
      // stop before the last pair.
      for (int i = 1; i < vals.length - 2; i++)
      {
        for (int j = 0; j < subdiv; j++)
        {
          newVals[i * subdiv + j + subdiv / 2] = bezier(vals[i - 1], vals[i], vals[i + 1], vals[i + 2], (double) j / subdiv);
        }
      }

      // Last segment mirrors the first by passing the values in reverse and writing indices
      // backwards from the array end.
      for (int i = 0; i <= subdiv + subdiv / 2; i++)
      {
        newVals[vals.length * subdiv - i] = interpolate(vals[vals.length - 1], vals[vals.length - 2], vals[vals.length - 3], (double) i / subdiv - 0.5D);
      }

      return newVals;
    }

    /**
     * Subdivides each coordinate independently, so the result has the same layout as the scalar
     * version.
     */
    private static Vector3[] subdivide(Vector3[] v, int subd)
    {
      double[] tX = new double[v.length];
      double[] tY = new double[v.length];
      double[] tZ = new double[v.length];

      for (int i = 0; i < v.length; i++)
      {
        tX[i] = v[i].x;
        tY[i] = v[i].y;
        tZ[i] = v[i].z;
      }

      tX = subdivide(tX, subd);
      tY = subdivide(tY, subd);
      tZ = subdivide(tZ, subd);

      Vector3[] ret = new Vector3[tX.length];

      for (int i = 0; i < ret.length; i++)
      {
        ret[i] = new Vector3(tX[i], tY[i], tZ[i]);
      }

      return ret;
    }

    // cubic Bezier between v1 and v2, control points taken from the neighbouring values
    private static double bezier(double v0, double v1, double v2, double v3, double t)
    {
      // c is about 0.276, and each tangent (neighbour difference) is scaled by it. The curve gives
      // v1 at t=0 and v2 at t=1, so it passes through every input sample.
      double c = 2.0D * (NumericTools.SQRT2 - 1.0D) / 3.0D;

      return t * t * t * v2 + 3.0D * (1.0D - t) * t * t * (v2 - c * (v3 - v1)) + 3.0D * (1.0D - t) * (1.0D - t) * t * (v1 + c * (v2 - v0)) + (1.0D - t) * (1.0D - t) * (1.0D - t) * v1;
    }

    // end segment: linear extrapolation for negative t, otherwise a cubic Bezier from v1 to v2
    private static double interpolate(double v1, double v2, double v3, double t)
    {
      double c = 2.0D * (NumericTools.SQRT2 - 1.0D) / 3.0D;
      // Control points: v1a leans towards v2, and v2a uses the v1-to-v3 difference as the tangent
      // at v2.
      double v1a = v1 + c * (v2 - v1);
      double v2a = v2 - c * (v3 - v1);
      if (t < 0.0D)
      {
        // Negative t extends the line from v1 away from v2. For example, t=-0.5 goes half a
        // segment beyond the end sample.
        return v1 + t * (v2 - v1);
      }
      double head = (t * t * t * v2 + 3.0D * (1.0D - t) * t * t * v2a);
      return head + 3.0D * (1.0D - t) * (1.0D - t) * t * v1a + (1.0D - t) * (1.0D - t) * (1.0D - t) * v1;
    }

    private static Vector3 perpendicular(Vector3 v)
    {
      Vector3 tmp = null;
      // Picks the coordinate axis with the smallest signed component of v and returns the unit
      // vector orthogonal to both.
      if (v.y < v.z)
      {
        if (v.x < v.y) {
          tmp = new Vector3(1.0D, 0.0D, 0.0D); } else {
          tmp = new Vector3(0.0D, 1.0D, 0.0D); }
      }
      else
        if (v.x < v.z)
          tmp = new Vector3(1.0D, 0.0D, 0.0D); else {
          tmp = new Vector3(0.0D, 0.0D, 1.0D);
        }

      return v.unitCross(tmp);
    }

    /**
     * Returns two unit axes per point, spanning the plane across the path. Needs at least 2
     * points.
     */
    private static Vector3[][] frames(Vector3[] vectors)
    {
      Vector3[][] ret = new Vector3[vectors.length][2];

      Vector3 t0 = vectors[1].subtract(vectors[0]);
      ret[0][0] = perpendicular(t0);
      // Frame 0 builds its second axis from the unnormalised first tangent; unitCross is relied on
      // to normalise.
      ret[0][1] = t0.unitCross(ret[0][0]);

      for (int i = 1; i < vectors.length; i++)
      {
        Vector3 ti = null;
        // Tangent spans two steps back from the third point onward, which smooths it; point 1 has
        // only one predecessor.
        if (i == 1)
          ti = vectors[i].subtract(vectors[i - 1]);
        else
          ti = vectors[i].subtract(vectors[i - 2]);
        ti.scale(1.0D / ti.length());

        // A fresh basis from perpendicular() can jump between samples, so it is only used to
        // measure the angle of the transported axis.
        Vector3 tmpPerp = perpendicular(ti);
        Vector3 tmpBinormal = ti.unitCross(tmpPerp);

        // previous frame axis projected onto the plane orthogonal to the tangent
        Vector3 project = ti.scaled(ret[i - 1][0].dot(ti));
        Vector3 rRef = ret[i - 1][0].subtract(project);
        rRef.scale(1.0D / rRef.length());

        // theta is the angle of the previous axis (projected and normalised) in the new basis.
        // Rebuilding both axes from it keeps the frame from spinning along the path.
        double theta = Math.atan2(rRef.dot(tmpBinormal), rRef.dot(tmpPerp));
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);
        ret[i][0] = tmpPerp.scaled(cos).add(tmpBinormal.scaled(sin));

        double cos90 = Math.cos(theta + Math.PI / 2);
        double sin90 = Math.sin(theta + Math.PI / 2);
        ret[i][1] = tmpPerp.scaled(cos90).add(tmpBinormal.scaled(sin90));
      }

      return ret;
    }

    /**
     * For each original vertex with a guide point, measures how far the frame must turn so that
     * axis 0 lines up with the vertex-to-guide direction. Vertices without a guide get NaN and are
     * filled below.
     */
    private static double[] twistAngles(Vector3[] vertices, Vector3[] normals, Vector3[][] frames)
    {
      double[] r = new double[vertices.length];
      Arrays.fill(r, Double.NaN);

      for (int i = 0; i < vertices.length; i++)
      {
        Vector3 ni = normals[i];
        if (ni != null)
        {
          ni = normals[i].subtract(vertices[i]);

          Vector3 crossFrame = frames[i][0].cross(frames[i][1]);
          // Removes the component along the cross product of the two axes so that only the
          // in-plane direction counts.
          Vector3 rNorm = ni.subtract(crossFrame.scaled(crossFrame.dot(ni)));
          rNorm.scale(1.0D / rNorm.length());

          // atan2(dot with axis 0, dot with axis 1) measures the angle from axis 1 towards axis 0.
          r[i] = Math.atan2(rNorm.dot(frames[i][0]), rNorm.dot(frames[i][1]));
        }
      }

      // unwrap the angles modulo pi relative to the previous valid one
      int last_ok = -1;
      for (int i = 0; i < vertices.length; i++)
      {
        if (!Double.isNaN(r[i]))
        {
          if (last_ok != -1) {
            // Shifts by whole multiples of pi. For example, previous 0.1 and current 3.0 give
            // round(2.9/pi)=1, so the current angle becomes about -0.14.
            r[i] -= Math.round((r[i] - r[last_ok]) / Math.PI) * Math.PI;
          }
          last_ok = i;
        }
      }

      // fill invalid angles from the nearest valid neighbours
      for (int i = 0; i < vertices.length; i++)
      {
        if (Double.isNaN(r[i]))
        {
          int left = -1;
          for (int p = i - 1; p >= 0; p--)
          {
            if (!Double.isNaN(r[p])) {
              left = p;
              break;
            }
          }

          int right = -1;
          for (int p = i + 1; p < vertices.length; p++)
          {
            if (!Double.isNaN(r[p])) {
              right = p;
              break;
            }
          }

          if (left == -1)
          {
            if (right == -1) {
              r[i] = 0.0D; } else {
              r[i] = r[right];
            }
          }
          else if (right == -1)
            r[i] = r[left];
          else
          {
            // Linear blend by distance. For example, left=2 with 0.2 and right=6 with 1.0 give i=3
            // the value (1*1.0+3*0.2)/4=0.4. If there is no valid angle anywhere, every entry
            // becomes 0.
            r[i] = (((i - left) * r[right] + (right - i) * r[left]) / (right - left));
          }
        }
      }

      return r;
    }

    /**
     * Rotates each axis pair within its own plane by -angle. angles must have one entry per frame.
     */
    private static void rotateFrames(Vector3[][] frames, double[] angles)
    {
      for (int i = 0; i < angles.length; i++)
      {
        double cos = Math.cos(-angles[i]);
        double sin = Math.sin(-angles[i]);
        Vector3 t0 = frames[i][0];
        Vector3 t1 = frames[i][1];
        frames[i][0] = new Vector3(cos * t0.x + sin * t1.x, cos * t0.y + sin * t1.y, cos * t0.z + sin * t1.z);

        frames[i][1] = new Vector3(-sin * t0.x + cos * t1.x, -sin * t0.y + cos * t1.y, -sin * t0.z + cos * t1.z);
      }
    }

    /**
     * Adds one BondRenderer per consecutive pair, so n points give n-1 children.
     */
    public static void addSegments(RenderGroup parent, Vector3[] vectors, Color color)
    {
      for (int i = 1; i < vectors.length; i++)
      {
        parent.addChild(new BondRenderer(vectors[i - 1], vectors[i], color));
      }
    }

    /**
     * Each frame becomes a ring of points and normals. Consecutive rings are joined by quads, and
     * the first and last rings are capped by fans with opposite winding.
     */
    private static void addRibbonFaces(RenderGroup parent, List faces)
    {
      // Initial colour for every triangle; setColor can replace it later.
      Color color = new Color(1.0F, 0.5F, 0.5F);

      VectorPair[] last = null;
      int lastIndex = -1;

      RenderGroup current = new RenderGroup();
      parent.addChild(current);

      RenderGroup joins = null;

      Iterator itr = faces.iterator();
      while (itr.hasNext())
      {
        ResidueFrame frame = (ResidueFrame)itr.next();

        double[][] m = frame.grid.getMatrix();

        VectorPair[] pairs = new VectorPair[m.length];

        for (int i = 0; i < pairs.length; i++)
        {
          // Grid rows hold an in-plane offset (columns 0-1) and a normal direction (columns 2-3),
          // both along the frame's two axes.
          Vector3 position = frame.origin.copy().add(frame.axisA.scaled(m[i][0])).add(frame.axisB.scaled(m[i][1]));

          Vector3 normal = frame.axisA.scaled(m[i][2]).add(frame.axisB.scaled(m[i][3]));
          normal.scale(1.0D / normal.length());

          pairs[i] = new VectorPair(position, normal);
        }

        // Consecutive frames with equal index share a join group, and a changed index starts a new
        // one under the current top-level group.
        if (lastIndex != frame.index)
        {
          joins = new RenderGroup();
          current.addChild(joins);
          lastIndex = frame.index;
        }

        if (last != null)
        {
          addJoins(joins, last, pairs, color);
        }
        else
        {
          addFan(joins, pairs, false, color);
        }

        last = pairs;

        // A closing frame ends the top-level group after being joined, but last is kept, so the
        // next ring still connects to it.
        if (frame.closing)
        {
          current = new RenderGroup();
          parent.addChild(current);
        }
      }

      addFan(joins, last, true, color);
    }

    /**
     * Builds two triangles per ring edge between corresponding points of the two rings, and j
     * wraps to close the ring. The step count comes from the newer ring.
     */
    private static void addJoins(RenderGroup parent, VectorPair[] lastPair, VectorPair[] pair, Color color)
    {
      int steps = pair.length;

      for (int i = 0; i < steps; i++)
      {
        int j = (i + 1) % steps;

        // skip degenerate triangles
        if (Math.abs(pair[j].first.subtract(lastPair[j].first).cross(pair[j].first.subtract(pair[i].first)).length()) > 1.0E-12D)
        {
          parent.addChild(new ShadedTriangle(pair[j], lastPair[j], pair[i], color));
        }
        if (Math.abs(lastPair[j].first.subtract(lastPair[i].first).cross(lastPair[j].first.subtract(pair[i].first)).length()) > 1.0E-12D)
        {
          parent.addChild(new ShadedTriangle(lastPair[j], lastPair[i], pair[i], color));
        }
      }
    }

    /**
     * Fan from fan[0]: n points give n-2 triangles, and flip reverses the winding.
     */
    public static void addFan(RenderGroup parent, VectorPair[] fan, boolean flip, Color color)
    {
      for (int i = 2; i < fan.length; i++)
      {
        if (flip)
          parent.addChild(new ShadedTriangle(fan[0], fan[i], fan[i - 1], color));
        else
          parent.addChild(new ShadedTriangle(fan[0], fan[i - 1], fan[i], color));
      }
    }

    /**
     * Modifies v and t in place. v needs at least 3 points, t must have the same length as v, and
     * a null t entry means no guide point.
     */
    public static RenderGroup buildRibbon(Vector3[] v, Vector3[] t, AtomType[] type, int materialIndex)
    {
      int subdivisions = SUBDIVISIONS[materialIndex];

      for (int i = 0; i < v.length; i++)
      {
        // End points reuse the bend measured at their inner neighbour.
        int j = i;

        if (j == 0) {
          j = 1;
        }
        else if (j == v.length - 1) {
          j = v.length - 2;
        }
        Vector3 vI_m1 = v[j].subtract(v[j - 1]);
        Vector3 vI_p1 = v[j + 1].subtract(v[j]);
        double dotA = vI_m1.dot(vI_p1) / vI_m1.length() / vI_p1.length();
        double angle = Math.acos(dotA); //angle between two vectors

        // Only bends of 22.5 degrees or more get a guide point. It sits along 2v[j]-v[j-1]-v[j+1],
        // which points away from the midpoint of the neighbours.
        if (angle >= Math.PI / 8)
        {
          t[i] = v[i].add(vI_m1.subtract(vI_p1));
        }
      }

      for (int i = 1; i < v.length - 1; i++)
      {
        if (type[i] == SHEET)
        {
          // smooth sheet positions: weighted average with both neighbours
          Vector3 vNew = v[i].add(v[i]).add(v[i + 1]).add(v[i - 1]);
          vNew.scale(0.25D);

          if (t[i] != null) {
            // Moves the guide by the same displacement, so the bend direction is kept.
            t[i] = t[i].add(vNew.subtract(v[i]));
          }
          v[i] = vNew;
        }

      }

      // Keeps the per-residue positions after smoothing, because v is reassigned to the dense
      // samples next.
      Vector3[] original_v = v;

      v = subdivide(v, subdivisions);

      Vector3[][] originalFrames = frames(v);

      Vector3[][] orthogonal = new Vector3[original_v.length][]; //frames at the original positions
      for (int i = 0; i < orthogonal.length; i++)
      {
        // Per the subdivide layout, sample k*subdivisions+subdivisions/2 is vertex k. For example,
        // with 6 subdivisions vertex 2 is sample 15.
        orthogonal[i] = originalFrames[i * subdivisions + subdivisions / 2];
      }

      double[] rotAngles = twistAngles(original_v, t, orthogonal);

      // Gives every dense sample an interpolated twist, the same length as v, before the frames
      // are rotated.
      rotAngles = subdivide(rotAngles, subdivisions);

      rotateFrames(originalFrames, rotAngles);

      List faces = new ArrayList();

      ValueGrid grid = null;
      boolean sheetStart = false;
      double length = 0.0D;
      double sheetWidth = 0.0D;
      boolean majorWarped = false;

      for (int i = 0; i < v.length; i++)
      {
        boolean curveJoin = false;

        // The first sample of each residue lies half a segment before its vertex; the final sample
        // starts no residue.
        if ((i % subdivisions == 0) && (i != v.length - 1))
        {
          int residue = i / subdivisions;
          ValueGrid next = materialFor(type[residue], materialIndex);

          if (grid != null)
          {
            // Marks this frame as closing, so each residue boundary after the first starts a new
            // top-level group.
            curveJoin = true;
            // the profile changes size here, so end the old profile with its own frame
            if (next.getCount() != grid.getCount())
            {
              // Extra frame with the old profile at the same position ends the old cross-section
              // before the count changes.
              ResidueFrame rf = new ResidueFrame(grid, v[i], originalFrames[i][0], originalFrames[i][1], i);

              if (next.getCount() > grid.getCount())
              {
                // A larger profile gets a fresh top-level group, and the next frame's index is
                // bumped so it starts a new join group.
                rf.closing = true;
                curveJoin = false;
                majorWarped = true;
              }

              faces.add(rf);
            }
          }

          grid = next;

          if (type[residue] == SHEET)
          {
            // last residue of a sheet: the ribbon tapers to an arrow head
            sheetStart = (residue + 1 == type.length) || (type[residue + 1] != SHEET);
            if (sheetStart)
            {
              length = 0.0D;
              sheetWidth = 0.0D;
            }
          }
          else {
            sheetStart = false;
          }
        }

        ResidueFrame frame = new ResidueFrame(grid, v[i], originalFrames[i][0], originalFrames[i][1], i);

        // Bumps the index so that it differs from the extra frame just inserted, which forces a
        // new join group.
        if ((majorWarped) || (i == 0))
        {
          frame.index += 1;
          majorWarped = false;
        }

        frame.closing = curveJoin;
        faces.add(frame);
        // Path-length threshold in coordinate units below which the sheet starts tapering.
        double sheetMax = 3.0D;

        if (sheetStart)
        {
          if (length == 0.0D)
          {
            // remaining path length up to the end of this residue
            for (int q = i + 1; q < (i / subdivisions + 1) * subdivisions; q++)
            {
              if (q + 1 < v.length)
              {
                length += v[q + 1].subtract(v[q]).length();
              }
            }
          }
          else if (i + 1 != v.length) {
            // Later samples shrink the remaining length by the segment they leave.
            length -= v[i + 1].subtract(v[i]).length();
          }

          if (length < sheetMax)
          {
            if (sheetWidth == 0.0D)
            {
              // Scales the profile so that it starts at 1 and falls towards 0 at the residue end.
              // For example, 2.5 gives 0.4, and a remaining 1.0 then scales the profile by 0.4.
              sheetWidth = 1.0D / length;
              // Adds a full-width frame at the next sample so the taper starts from the unscaled
              // profile.
              faces.add(new ResidueFrame(grid, v[i + 1], originalFrames[i + 1][0], originalFrames[i + 1][1], i + 1));

              majorWarped = true;
            }

            // The new profile applies from the next sample's frame, because this frame already
            // holds the previous grid.
            grid = SurfaceSamples.subdividedOctagon(materialIndex, length * sheetWidth);
          }
        }
      }

      RenderGroup ribbon = new RenderGroup();

      addRibbonFaces(ribbon, faces);

      return ribbon;
    }

    public static LinkedList buildMeshes(List atoms, List seco, int quality, Point3d centerPoint)
    {
      ((Atom)atoms.get(0)).getSeqNum();

      Vector3[] atomPositions = new Vector3[atoms.size()];
      int[] residueNumbers = new int[atoms.size()];
      for (int i = 0; i < atoms.size(); i++)
      {
        Atom a = (Atom)atoms.get(i);
        // Coordinates are shifted so that centerPoint becomes the origin.
        atomPositions[i] = new Vector3(a.getX() - centerPoint.x, a.getY() - centerPoint.y, a.getZ() - centerPoint.z);
        residueNumbers[i] = a.getSeqNum();
      }

      // All guide points start null, so the twist comes only from the bends found in buildRibbon.
      Vector3[] segments = new Vector3[atoms.size()];

      AtomType[] types = new AtomType[atoms.size()];

      // Residues not covered by any element stay coil, and later elements overwrite earlier ones.
      Arrays.fill(types, 0, types.length, COIL);

      for (Iterator itr = seco.iterator(); itr.hasNext(); )
      {
        SecondaryStructure secondaryStructure = (SecondaryStructure)itr.next();
        int startIx = -1;int endIx = -1;
        // Matches sequence numbers. endIx is exclusive and the scan stops once both ends are
        // found. A start equal to the end takes the else branch and never sets endIx.
        for (int i = 0; i < residueNumbers.length; i++)
        {
          if (residueNumbers[i] == secondaryStructure.getStartPosition())
            startIx = i;
          else if (residueNumbers[i] == secondaryStructure.getEndPosition())
            endIx = i + 1;
          if ((startIx != -1) && (endIx != -1))
          {
            break;
          }
        }

        // An element not found in this chain is printed and otherwise ignored.
        if ((startIx < 0) || (endIx < 0))
        {
          System.out.println(MESSAGES[0] + secondaryStructure.toString());
          System.out.println(MESSAGES[2] + secondaryStructure.getStartPosition() + MESSAGES[1] + secondaryStructure.getEndPosition());
        }
        else if (secondaryStructure.getType() == 1)
        {
          Arrays.fill(types, startIx, endIx, HELIX);
        }
        else if (secondaryStructure.getType() == 2)
        {
          Arrays.fill(types, startIx, endIx, SHEET);
        }
        else if (secondaryStructure.getType() == 3)
        {
          Arrays.fill(types, startIx, endIx, COIL);
        }
      }

      // Each top-level child of the ribbon becomes one IndexedTriangleArray.
      RenderGroup secondary = buildRibbon(atomPositions, segments, types, quality);

      LinkedList result = new LinkedList();
      for (Iterator itr = secondary.getChildren().iterator(); itr.hasNext(); )
      {
        RenderGroup sub = (RenderGroup)itr.next();

        List vertices = new LinkedList();
        LinkedList normals = new LinkedList();
        List colorIndices = new ArrayList();

        collectTriangles(sub, vertices, normals, colorIndices);

        // Removes duplicates from vertices and normals in place, so each list's size afterwards is
        // its unique count.
        int[] vertIndices = toUniqueIndices(vertices);
        int[] normalIndices = toUniqueIndices(normals);
        int[] colorIndicesArray = toIntArray(colorIndices);

        // Vertex count is the largest list size (the normal size is chosen over the colour size),
        // and the index count is 3 per triangle.
        int uniqueCount = vertices.size();
        if (normals.size() > uniqueCount)
        {
          uniqueCount = normals.size();
        }
        else if (colorIndices.size() > uniqueCount)
        {
          uniqueCount = colorIndices.size();
        }
        IndexedTriangleArray a = new IndexedTriangleArray(uniqueCount, GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.COLOR_4, vertIndices.length);

        a.setCoordinates(0, toFloatArray(vertices));
        a.setNormals(0, toFloatArray(normals));
        a.setCoordinateIndices(0, vertIndices);
        a.setNormalIndices(0, normalIndices);
        a.setColorIndices(0, colorIndicesArray);
        a.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
        result.addLast(a);
      }

      return result;
    }

    private static int[] toIntArray(List il)
    {
      int[] ret = new int[il.size()];
      int ix = 0;
      for (Iterator itr = il.iterator(); itr.hasNext(); )
      {
        Integer i = (Integer)itr.next();
        ret[ix++] = i.intValue();
      }
      return ret;
    }

    /**
     * Each join group under sub gets its own colour index, repeated for the 3 corners of its
     * triangles.
     */
    private static void collectTriangles(RenderGroup sub, List vertices, List normals, List colorIndices)
    {
      int colorIndex = 0;
      for (Iterator itrSub = sub.getChildren().iterator(); itrSub.hasNext(); )
      {
        RenderGroup r = (RenderGroup)itrSub.next();
        Integer curColorIx = new Integer(colorIndex);

        Iterator itrTriangles = r.getChildren().iterator();
        while (itrTriangles.hasNext())
        {
          ShadedTriangle t = (ShadedTriangle)itrTriangles.next();

          vertices.add(t.vertexA.first);
          vertices.add(t.vertexB.first);
          vertices.add(t.vertexC.first);

          normals.add(t.vertexA.second);
          normals.add(t.vertexB.second);
          normals.add(t.vertexC.second);

          colorIndices.add(curColorIx);
          colorIndices.add(curColorIx);
          colorIndices.add(curColorIx);
        }
        colorIndex++;
      }
    }

    // removes duplicates from the list and returns the index of each original entry
    private static int[] toUniqueIndices(List arrs)
    {
      int[] ret = new int[arrs.size()];
      HashMap h = new HashMap();

      int ix = 0;
      int curValue = 0;
      for (Iterator itr = arrs.iterator(); itr.hasNext(); )
      {
        Object o = itr.next();
        Integer ii = (Integer)h.get(o);
        if (ii == null)
        {
          h.put(o, new Integer(curValue));
          ret[ix] = curValue;
          curValue++;
        }
        else
        {
          itr.remove();
          ret[ix] = ii.intValue();
        }

        // After every 1000 entries the map forgets earlier values, so a later repeat gets a new
        // index and stays in the list.
        if (++ix % 1000 == 0)
        {
          h.clear();
        }
      }
      return ret;
    }

    public static float[] toFloatArray(List vectors)
    {
      // Interleaved x,y,z, 3 floats per vector.
      float[] ret = new float[vectors.size() * 3];
      int ix = 0;
      for (Iterator itr = vectors.iterator(); itr.hasNext(); )
      {
        Vector3 v = (Vector3)itr.next();
        ret[ix++] = (float)v.x;
        ret[ix++] = (float)v.y;
        ret[ix++] = (float)v.z;
      }
      return ret;
    }

    public static Point3d[] toPoints(RenderGroup group)
    {
      List l = collectPoints(group);
      return (Point3d[])l.toArray(new Point3d[0]);
    }

    /**
     * Recursive and in tree order, 3 points per triangle; other child kinds such as bonds are
     * skipped.
     */
    private static List collectPoints(RenderGroup g)
    {
      List ret = new ArrayList();
      for (Iterator itr = g.getChildren().iterator(); itr.hasNext(); )
      {
        StructureRenderer r = (StructureRenderer)itr.next();
        if (r instanceof RenderGroup)
        {
          ret.addAll(collectPoints((RenderGroup)r));
        }
        else if (r instanceof ShadedTriangle)
        {
          ShadedTriangle s = (ShadedTriangle)r;
          ret.add(toPoint3d(s.vertexA));
          ret.add(toPoint3d(s.vertexB));
          ret.add(toPoint3d(s.vertexC));
        }
      }
      return ret;
    }

    private static Point3d toPoint3d(VectorPair v) {
      return new Point3d(v.first.x, v.first.y, v.first.z);
    }

    /**
     * Only direct children that are groups; with the ribbon tree these are the top-level groups.
     */
    public static List subGroups(RenderGroup group)
    {
      List ret = new ArrayList();
      for (Iterator itr = group.getChildren().iterator(); itr.hasNext(); )
      {
        StructureRenderer r = (StructureRenderer)itr.next();
        if (r instanceof RenderGroup)
          ret.add(r);
      }
      return ret;
    }

    /**
     * Group children of group children, one level deeper; with the ribbon tree these are the join
     * groups.
     */
    public static List allSubGroups(RenderGroup group)
    {
      List ret = new ArrayList();
      for (Iterator itr = group.getChildren().iterator(); itr.hasNext(); )
      {
        StructureRenderer r = (StructureRenderer)itr.next();
        if (r instanceof RenderGroup)
          ret.addAll(subGroups((RenderGroup)r));
      }
      return ret;
    }

    public static void colorByGradient(RenderGroup group, ColorGradient grad)
    {
      List tmp = allSubGroups(group);
      for (int i = 0; i < tmp.size(); i++)
      {
        // Spreads the gradient over the join groups. For example, 5 groups get 0, 0.25, 0.5, 0.75
        // and 1.
        float fract = (float) i / (tmp.size() - 1);
        Color color = grad.getColor(fract);
        setColor((RenderGroup)tmp.get(i), color);
      }
    }

    /**
     * colors must have at least one entry per direct subgroup, and a null entry leaves that group
     * unchanged.
     */
    public static void colorBySegments(RenderGroup group, Color[] colors)
    {
      List tmp = subGroups(group);
      for (int i = 0; i < tmp.size(); i++)
      {
        if (colors[i] != null)
          setColor((RenderGroup)tmp.get(i), colors[i]);
      }
    }

    /**
     * Recurses into nested groups and overwrites the colour of every triangle below.
     */
    public static void setColor(RenderGroup group, Color color) {
      for (Iterator itr = group.getChildren().iterator(); itr.hasNext(); ) {
        StructureRenderer r = (StructureRenderer)itr.next();
        if (r instanceof ShadedTriangle) {
          ShadedTriangle t = (ShadedTriangle)r;
          t.color = color;
        }
        else if (r instanceof RenderGroup)
        {
          RenderGroup rg = (RenderGroup)r;
          setColor(rg, color);
        }
      }
    }

    /**
     * steps is the material or quality index, not a subdivision count.
     */
    private static ValueGrid materialFor(AtomType type, int steps)
    {
      if (type == COIL) {
        return SurfaceSamples.ringPoints(steps);
      }
      if (type == HELIX) {
        return SurfaceSamples.ellipsePoints(steps);
      }
      if (type == SHEET) {
        return SurfaceSamples.subdividedOctagon(steps, 0.29411764705882354D);
      }
      return null;
    }
}
