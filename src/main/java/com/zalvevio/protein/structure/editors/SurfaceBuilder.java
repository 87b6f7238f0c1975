/*
 * Computes candidate probe-sphere centers for a molecular surface: positions where a sphere of the
 * given probe radius touches three atoms at once. The constructor gives each atom an empty
 * neighbor list, findNeighbors fills the lists by distance, and buildSurface walks each atom, each
 * of its neighbors and each atom both share, solving the three-sphere contact with
 * computeMidpoint, scaledCross, computeCenter and computeHeight. Each solvable triple adds two
 * points mirrored across the plane of its three atoms, read back through getPoints.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class SurfaceBuilder {
   private double probeRadius;
   private List<Atom> atoms;
   /**
    * Symmetric adjacency lists keyed by Atom; an entry must exist for every atom before
    * findNeighbors, which adds to lists without a null check.
    */
   private Map<Atom, List<Atom>> neighborMap = new HashMap();
   /**
    * Ordered (atom, neighbor, third) triples are visited, so each triple of mutual neighbors is
    * solved up to six times and the list keeps every repeat.
    */
   private List<Point3d> points = new ArrayList();

   public SurfaceBuilder(double probeRadius, List<Atom> atoms) {
      boolean skip = AbstractStructureRenderer.skipFlag;
      this.probeRadius = probeRadius;
      this.atoms = atoms;
      Iterator atomIterator = atoms.iterator();

      while(atomIterator.hasNext()) {
         Atom atom = (Atom)atomIterator.next();
         this.neighborMap.put(atom, new ArrayList());
         if(skip) {
            return;
         }

         if(skip) {
            break;
         }
      }

      // Neighbors must be known before buildSurface reads them through commonNeighbors.
      this.findNeighbors();
      this.buildSurface();
   }

   private void buildSurface() {
      boolean skip = AbstractStructureRenderer.skipFlag;
      Iterator atomIterator = this.atoms.iterator();
      outer:
      while(true) {
         Iterator current = atomIterator;

         while(current.hasNext()) {
            Atom atom = (Atom)atomIterator.next();
            Iterator neighborIterator = this.neighborMap.get(atom).iterator();
            neighbors:
            while(true) {
               if(neighborIterator.hasNext()) {
                  Atom neighbor = (Atom)neighborIterator.next();
                  current = this.commonNeighbors(atom, neighbor).iterator();
                  if(skip) {
                     break;
                  }

                  Iterator commonIterator = current;

                  while(commonIterator.hasNext()) {
                     Atom third = (Atom)commonIterator.next();
                     Point3d neighborPoint = new Point3d(neighbor.getX(), neighbor.getY(), neighbor.getZ());
                     Point3d atomPoint = new Point3d(atom.getX(), atom.getY(), atom.getZ());
                     Point3d thirdPoint = new Point3d(third.getX(), third.getY(), third.getZ());
                     double neighborDistance = Math.abs(atomPoint.distance(neighborPoint));
                     double thirdDistance = Math.abs(atomPoint.distance(thirdPoint));
                     Vector3d neighborDirection = this.unitVector(atomPoint, neighborPoint, neighborDistance);
                     Vector3d thirdDirection = this.unitVector(atomPoint, thirdPoint, thirdDistance);
                     Vector3d neighborMidpoint = this.computeMidpoint(atomPoint, neighborPoint, atom.getRadius(), neighbor.getRadius(), neighborDistance);
                     Vector3d thirdMidpoint = this.computeMidpoint(atomPoint, thirdPoint, atom.getRadius(), third.getRadius(), thirdDistance);
                     // For unit vectors the dot product is the cosine of the angle at the atom;
                     // rounding past 1 or -1 makes acos return NaN, which carries through to a NaN
                     // height so the triple is dropped.
                     double angle = Math.acos(neighborDirection.dot(thirdDirection));
                     Vector3d normal = this.scaledCross(neighborDirection, thirdDirection, angle);
                     Vector3d inPlane = new Vector3d();
                     inPlane.cross(normal, neighborDirection);
                     // Base point of the two probe positions: where the atom's radical planes with
                     // neighbor and third meet the plane of the three atoms.
                     Vector3d center = this.computeCenter(neighborMidpoint, inPlane, thirdDirection, thirdMidpoint, angle);
                     double height = this.computeHeight(atom.getRadius(), center, atomPoint);
                     // NaN means the three grown spheres have no common point, or the atoms are
                     // collinear or coincident; no probe fits, so nothing is added.
                     if(Double.isNaN(height)) {
                        continue;
                     }

                     Vector3d offset = new Vector3d(normal);
                     offset.scale(height);
                     Point3d upper = new Point3d();
                     upper.add(center, offset);
                     Point3d lower = new Point3d();
                     lower.sub(center, offset);
                     this.points.add(upper);
                     this.points.add(lower);
                     if(skip) {
                        continue neighbors;
                     }

                     if(skip) {
                        break;
                     }
                  }

                  if(!skip) {
                     continue;
                  }
               }

               if(skip) {
                  return;
               }

               continue outer;
            }
         }

         return;
      }
   }

   /**
    * Distance from the base point out to a probe center: with radius plus probe 2.9 and a base
    * point 2.0 from the atom, sqrt(8.41 - 4.0) gives 2.1. A base point farther than 2.9 gives a
    * negative square and NaN.
    */
   private double computeHeight(double radius, Vector3d t, Point3d ip1) {
      double squaredReach = Math.pow(radius + this.probeRadius, 2.0D);
      Vector3d offset = new Vector3d();
      offset.sub(t, ip1);
      double distance = offset.length();
      double squaredHeight = squaredReach - Math.pow(distance, 2.0D);
      return Math.sqrt(squaredHeight);
   }

   /**
    * Moves from M along the in-plane direction L until the point also lies on the plane through T
    * with normal rt; L·rt equals sin theta, so the step is ((T - M)·rt) / sin theta.
    */
   private Vector3d computeCenter(Vector3d M, Vector3d L, Vector3d rt, Vector3d T, double theta) {
      Vector3d difference = new Vector3d();
      difference.sub(T, M);
      double projection = difference.dot(rt);
      Vector3d result = new Vector3d(L);
      result.scale(projection);
      result.scale(1.0D / Math.sin(theta));
      result.add(M);
      return new Vector3d(result);
   }

   /**
    * For unit inputs the cross product has length sin theta, so dividing by it yields the unit
    * normal of the atoms' plane; collinear inputs give 0/0 and NaN components.
    */
   private Vector3d scaledCross(Vector3d ra, Vector3d rt, double theta) {
      Vector3d cross = new Vector3d();
      cross.cross(ra, rt);
      cross.scale(1.0D / Math.sin(theta));
      return cross;
   }

   /**
    * Point on line AB where the spheres around A and B, each grown by the probe radius, meet in a
    * plane. With A at the origin, B at (3,0,0), radii 1.5 and 1.0 and probe 1.4: (8.41 - 5.76) / 9
    * is about 0.294, the half-vector (1.5,0,0) scales to 0.442, and the result is (1.942,0,0).
    */
   private Vector3d computeMidpoint(Point3d A, Point3d B, double aRadius, double bRadius, double rab) {
      Vector3d midpoint = new Vector3d();
      midpoint.add(A, B);
      midpoint.scale(0.5D);
      Vector3d shift = new Vector3d();
      shift.sub(B, A);
      shift.scale(0.5D);
      double squaredA = Math.pow(aRadius + this.probeRadius, 2.0D);
      double squaredB = Math.pow(bRadius + this.probeRadius, 2.0D);
      shift.scale((squaredA - squaredB) / Math.pow(rab, 2.0D));
      Vector3d result = new Vector3d();
      result.add(midpoint, shift);
      return result;
   }

   /**
    * Compares each unordered pair once, since second starts at first + 1, and links both ways. The
    * cutoff uses Constants radii by element symbol, not Atom.getRadius: with probe 1.4 and table
    * radii 1.5 and 1.0, pairs closer than 5.3 become neighbors and exactly 5.3 does not.
    */
   private void findNeighbors() {
      boolean skip = AbstractStructureRenderer.skipFlag;
      int count = this.atoms.size();
      int first = 0;
      outer:
      while(true) {
         int current = first;

         while(current < count) {
            int second = first + 1;

            while(true) {
               if(second < count) {
                  Atom atomA = this.atoms.get(first);
                  Atom atomB = this.atoms.get(second);
                  Point3d difference = new Point3d(atomA.getX(), atomA.getY(), atomA.getZ());
                  difference.sub(new Point3d(atomB.getX(), atomB.getY(), atomB.getZ()));
                  double distance = new Vector3d(difference).length();
                  double limit = 2.0D * this.probeRadius + Constants.getAtomRadii(atomA.getSymbol()) + Constants.getAtomRadii(atomB.getSymbol());
                  if(!skip) {
                     current = distance < limit ? -1 : (distance == limit ? 0 : 1);
                     if(skip) {
                        break;
                     }

                     if(current < 0) {
                        this.neighborMap.get(atomA).add(atomB);
                        this.neighborMap.get(atomB).add(atomA);
                     }

                     ++second;
                  }

                  if(!skip) {
                     continue;
                  }
               }

               ++first;
               if(skip) {
                  return;
               }

               continue outer;
            }
         }

         return;
      }
   }

   /**
    * Keeps atomA's neighbor order, drops repeats, and is empty when the atoms share no neighbor;
    * both atoms need entries in neighborMap.
    */
   public Collection<Atom> commonNeighbors(Atom atomA, Atom atomB) {
      Set common = new LinkedHashSet(this.neighborMap.get(atomA));
      common.retainAll(this.neighborMap.get(atomB));
      return common;
   }

   /**
    * Divides by the given norm rather than measuring it; a norm of zero gives infinite or NaN
    * components.
    */
   private Vector3d unitVector(Point3d p1, Point3d p2, double norm) {
      Vector3d direction = new Vector3d();
      direction.sub(p2, p1);
      direction.scale(1.0D / norm);
      return direction;
   }

   /**
    * Returns the internal list itself, so changes made by the caller show up here.
    */
   public List<Point3d> getPoints() {
      return this.points;
   }
}
