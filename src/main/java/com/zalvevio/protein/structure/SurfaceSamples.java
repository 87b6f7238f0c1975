/*
 * Builds closed 2D cross-section outlines centred on the origin and wraps each point table in a
 * ValueGrid. The shapes are a circle, an ellipse, a rectangle that can be refined, and a rectangle
 * with increasingly rounded corners. Each method takes a detail level, builds new arrays and
 * shares no state except the constant size table. In the ring, ellipse and octagon tables each row
 * holds a point in columns 0–1 and a vector perpendicular to the outline in columns 2–3. Outline
 * rows hold only the point, and every shape runs clockwise from the top, with x to the right and y
 * up.
 */
package com.zalvevio.protein.structure;

import com.zalvevio.api.base.math.misc.NumericTools;

// Static methods to create standard cross section sample points.

public class SurfaceSamples {
    
    /**
     * Point counts for ringPoints and ellipsePoints, indexed by segments 0 to 3, one for each
     * level of StructureBuilder.SUBDIVISIONS.
     */
    private static final int RING_SIZES[] = {8, 16, 32, 64};
    
    /**
     * Samples a circle of radius 0.20, where segments must be 0 to 3 or the RING_SIZES lookup
     * throws ArrayIndexOutOfBoundsException; for example, segments 0 gives 8 points spaced π/4
     * apart.
     */
    public static ValueGrid ringPoints(int segments) {
        int length = SurfaceSamples.RING_SIZES[segments];
        double ring[][] = new double[length][4];
        for (int i = 0; i < length; i++) {
            // Angle 0 is the top point (0, 0.20), and a = π/2 gives (0.20, 0), so the points run
            // clockwise.
            double a = 2 * Math.PI * i / length;
            ring[i][0] = 0.20 * Math.sin(a);
            ring[i][1] = 0.20 * Math.cos(a);
            // On a circle centred at the origin the point itself points outward along the radius,
            // so copying it gives the perpendicular vector, with length 0.20 and not normalised.
            ring[i][2] = ring[i][0];
            ring[i][3] = ring[i][1];
        }
        return new ValueGrid(ring, 0);        
    }
    
    /**
     * Samples an ellipse with half-width 0.80 and half-height 0.30, and takes its point count from
     * RING_SIZES the same way ringPoints does.
     */
    public static ValueGrid ellipsePoints(int segments) {
        int length = SurfaceSamples.RING_SIZES[segments];
        double ring[][] = new double[length][4];
        for (int i = 0; i < length; i++) {
            // The half-step offset keeps every sample off the axes; with 8 points the first angle
            // is π/8, not 0.
            double a = (2 * Math.PI * (i + 0.5)) / length;
            ring[i][0] = 0.80 * Math.sin(a);
            ring[i][1] = 0.30 * Math.cos(a);
            // For x = A·sin a and y = B·cos a, the vector (x·B², y·A²) is parallel to the
            // ellipse's outward normal but not unit length. For example, a = π/8 gives the point
            // (0.306, 0.277) and the vector (0.0276, 0.177).
            ring[i][2] = ring[i][0] * 0.30 * 0.30;
            ring[i][3] = ring[i][1] * 0.80 * 0.80;
        }
        return new ValueGrid(ring, 10);        
    }
    
    /**
     * Builds a rectangle whose half-width grows with bend, then refines its edges subdivisions
     * times; each pass doubles the row count from 8 to 16 to 32, and zero or a negative count
     * leaves the 8 base rows.
     */
    public static ValueGrid subdividedOctagon(int subdivisions, double bend) {

        double depth = 0.3;
        double height = 0.3;
        // With bend 0 the shape is a 0.6 by 0.6 square; bend 0.1 widens the half-width to 0.47.
        double x = depth + 1.7 * bend;
        double[][] grid = new double[8][4];
        // Each corner is stored twice, once per adjacent edge, so each edge carries its own flat
        // direction: top (0,1), right (1,0), bottom (0,-1), left (-1,0).
        grid[0][0] = -x;
        grid[0][1] = height;
        grid[0][2] = 0.0;
        grid[0][3] = 1.0;
        grid[1][0] = x;
        grid[1][1] = height;
        grid[1][2] = 0.0;
        grid[1][3] = 1.0;
        grid[2][0] = x;
        grid[2][1] = height;
        grid[2][2] = 1.0;
        grid[2][3] = 0.0;
        grid[3][0] = x;
        grid[3][1] = -height;
        grid[3][2] = 1.0;
        grid[3][3] = 0.0;
        grid[4][0] = x;
        grid[4][1] = -height;
        grid[4][2] = 0.0;
        grid[4][3] = -1.0;
        grid[5][0] = -x;
        grid[5][1] = -height;
        grid[5][2] = 0.0;
        grid[5][3] = -1.0;
        grid[6][0] = -x;
        grid[6][1] = -height;
        grid[6][2] = -1.0;
        grid[6][3] = 0.0;
        grid[7][0] = -x;
        grid[7][1] = height;
        grid[7][2] = -1.0;
        grid[7][3] = 0.0;

        // Along with the loop's own increment, the i++ at the end of the body steps i by 2, so
        // each pass treats rows 2k and 2k+1 as one span and adds two points at its thirds. The
        // span between an odd row and the next even row is copied unchanged.
        while (subdivisions > 0) {
            
            double[][] temp = new double[grid.length * 2][4];
            for (int i = 0; i < grid.length; i++) {
                // The end rows are the same arrays as in the previous grid, not copies, while the
                // added rows get the direction of the span's first row.
                temp[2 * i] = grid[i];
                // On the first pass the top edge from (-0.3, 0.3) to (0.3, 0.3) gains (-0.1, 0.3)
                // and (0.1, 0.3). On the second pass only the outer spans split, giving x values
                // -0.3, -0.233, -0.167, -0.1, 0.1, 0.167, 0.233 and 0.3.
                temp[2 * i + 1][0] = (2.0 * grid[i][0] + grid[i + 1][0]) / 3.0;
                temp[2 * i + 1][1] = (2.0 * grid[i][1] + grid[i + 1][1]) / 3.0;
                temp[2 * i + 1][2] = grid[i][2];
                temp[2 * i + 1][3] = grid[i][3];
                temp[2 * i + 2][0] = (grid[i][0] + 2.0 * grid[i + 1][0]) / 3.0;
                temp[2 * i + 2][1] = (grid[i][1] + 2.0 * grid[i + 1][1]) / 3.0;
                temp[2 * i + 2][2] = grid[i][2];
                temp[2 * i + 2][3] = grid[i][3];
                // Because the grid length is always even and i is always even, i + 1 stays in
                // range and 2i + 3 is the last slot of the span.
                temp[2 * i + 3] = grid[i + 1];
                i++;
            }
            
            grid = temp;
            subdivisions--;
        }
                
        return new ValueGrid(grid, 30);        
    }
    
    /**
     * Builds a 1.6 by 0.6 rectangle whose corners get more rounding as segments rises from 0 to 3,
     * giving 6, 12, 24 or 48 points with no direction columns. Any other value leaves points null,
     * and that null is passed to ValueGrid.
     */
    public static ValueGrid outlinePoints(int segments) {
        
        int length;
        double depth;
        double height;
        double[][] points = null;
        
        // Plain rectangle: the four corners plus the midpoints (0, ±0.3) of the top and bottom
        // edges, starting at the top middle.
        if (segments == 0) {
            length = 6;
            depth = 0.8;
            height = 0.3;
            points = new double[length][2];
            points[0][0] = 0.0;
            points[0][1] = height;
            points[1][0] = depth;
            points[1][1] = height;
            points[2][0] = depth;
            points[2][1] = -height;
            points[3][0] = 0.0;
            points[3][1] = -height;
            points[4][0] = -depth;
            points[4][1] = -height;
            points[5][0] = -depth;
            points[5][1] = height;
        }
        
        // Each corner is replaced by two points 0.1 back along its two edges, which cuts the
        // corner diagonally.
        if (segments == 1) {
            length = 12;
            depth = 0.8;
            height = 0.3;
            // With depth 0.8 this puts the inner top and bottom points at x = ±0.2333.
            double f = 0.2916666666666667;
            points = new double[length][2];
            points[0][0] = depth * f;
            points[0][1] = height;
            points[1][0] = depth - 0.1;
            points[1][1] = height;
            points[2][0] = depth;
            points[2][1] = height - 0.1;
            points[3][0] = depth;
            points[3][1] = -(height - 0.1);
            points[4][0] = depth - 0.1;
            points[4][1] = -height;
            points[5][0] = depth * f;
            points[5][1] = -height;
            points[6][0] = -depth * f;
            points[6][1] = -height;
            points[7][0] = -(depth - 0.1);
            points[7][1] = -height;
            points[8][0] = -depth;
            points[8][1] = -(height - 0.1);
            points[9][0] = -depth;
            points[9][1] = height - 0.1;
            points[10][0] = -(depth - 0.1);
            points[10][1] = height;
            points[11][0] = -depth * f;
            points[11][1] = height;            
        }
                
        // The corners from the 12-point shape gain a middle point, and the midpoints of all four
        // sides are added; the top edge has x = 0, 0.2333, 0.4667 and 0.7.
        if (segments == 2) {
            
            length = 24;
            depth = 0.8;
            height = 0.3;
            double f = 0.2916666666666667;
            double g = 0.5833333333333334;
            // With c = 1 − √½ ≈ 0.2929 the corner point (0.7707, 0.2707) lies on a quarter circle
            // of radius 0.1 centred at (0.7, 0.2), at 45°.
            double c = 1.0 - NumericTools.SQRT_HALF;
            points = new double[length][2];                    
            points[0][0] = 0.0;
            points[0][1] = height;
            points[1][0] = depth * f;
            points[1][1] = height;
            points[2][0] = depth * g;
            points[2][1] = height;
            points[3][0] = depth - 0.1;
            points[3][1] = height;
            points[4][0] = depth - 0.1 * c;
            points[4][1] = height - 0.1 * c;
            points[5][0] = depth;
            points[5][1] = height - 0.1;
            points[6][0] = depth;
            points[6][1] = 0.0;
            points[7][0] = depth;
            points[7][1] = -(height - 0.1);
            points[8][0] = depth - 0.1 * c;
            points[8][1] = -height + 0.1 * c;
            points[9][0] = depth - 0.1;
            points[9][1] = -height;
            points[10][0] = depth * g;
            points[10][1] = -height;
            points[11][0] = depth * f;
            points[11][1] = -height;
            points[12][0] = 0.0;
            points[12][1] = -height;
            points[13][0] = -depth * f;
            points[13][1] = -height;
            points[14][0] = -depth * g;
            points[14][1] = -height;
            points[15][0] = -(depth - 0.1);
            points[15][1] = -height;
            points[16][0] = -depth + 0.1 * c;
            points[16][1] = -height + 0.1 * c;
            points[17][0] = -depth;
            points[17][1] = -(height - 0.1);
            points[18][0] = -depth;
            points[18][1] = 0.0;
            points[19][0] = -depth;
            points[19][1] = height - 0.1;
            points[20][0] = -depth + 0.1 * c;
            points[20][1] = height - 0.1 * c;
            points[21][0] = -(depth - 0.1);
            points[21][1] = height;
            points[22][0] = -depth * g;
            points[22][1] = height;
            points[23][0] = -depth * f;
            points[23][1] = height;
            
        }
        
        // Each corner arc gets points at 22.5°, 45° and 67.5°, and the straight edges are spaced
        // evenly: the top edge steps by 0.1167 up to x = 0.7.
        if (segments == 3) {
            
            length = 48;
            depth = 0.8;
            height = 0.3;
            double a = 0.14583333333333334;
            double b = 0.2916666666666667;
            double c = 0.4375;
            double d = 0.5833333333333334;
            double e = 0.7291666666666666;
            double h = 1.0 - NumericTools.SQRT_HALF;
            // r and l turn the 22.5° arc offsets into distances from the corner; point 7 works out
            // to (0.7383, 0.2924), which lies on the radius-0.1 circle around (0.7, 0.2).
            double r = 1.0 - Math.sin(0.125 * Math.PI);
            double l = 1.0 - Math.cos(0.125 * Math.PI);
            double cornerRadius = 0.1;            
            points = new double[length][2];
            points[0][0] = 0.0;
            points[0][1] = height;
            points[1][0] = depth * a;
            points[1][1] = height;
            points[2][0] = depth * b;
            points[2][1] = height;
            points[3][0] = depth * c;
            points[3][1] = height;
            points[4][0] = depth * d;
            points[4][1] = height;
            points[5][0] = depth * e;
            points[5][1] = height;
            points[6][0] = depth - cornerRadius;
            points[6][1] = height;
            points[7][0] = depth - cornerRadius * r;
            points[7][1] = height - cornerRadius * l;
            points[8][0] = depth - cornerRadius * h;
            points[8][1] = height - cornerRadius * h;
            points[9][0] = depth - cornerRadius * l;
            points[9][1] = height - cornerRadius * r;
            points[10][0] = depth;
            points[10][1] = height - cornerRadius;
            points[11][0] = depth;
            // On the vertical sides the points fall at y = 0.2, 0.1, 0, −0.1 and −0.2, between the
            // ends of the two corner arcs.
            points[11][1] = 0.5 * (height - cornerRadius);
            points[12][0] = depth;
            points[12][1] = 0.0;
            points[13][0] = depth;
            points[13][1] = -0.5 * (height - cornerRadius);
            points[14][0] = depth;
            points[14][1] = -(height - cornerRadius);
            points[15][0] = depth - cornerRadius * l;
            points[15][1] = -height + cornerRadius * r;
            points[16][0] = depth - cornerRadius * h;
            points[16][1] = -height + cornerRadius * h;
            points[17][0] = depth - cornerRadius * r;
            points[17][1] = -height + cornerRadius * l;
            points[18][0] = depth - cornerRadius;
            points[18][1] = -height;
            points[19][0] = depth * e;
            points[19][1] = -height;
            points[20][0] = depth * d;
            points[20][1] = -height;
            points[21][0] = depth * c;
            points[21][1] = -height;
            points[22][0] = depth * b;
            points[22][1] = -height;
            points[23][0] = depth * a;
            points[23][1] = -height;
            points[24][0] = 0.0;
            points[24][1] = -height;
            points[25][0] = -depth * a;
            points[25][1] = -height;
            points[26][0] = -depth * b;
            points[26][1] = -height;
            points[27][0] = -depth * c;
            points[27][1] = -height;
            points[28][0] = -depth * d;
            points[28][1] = -height;
            points[29][0] = -depth * e;
            points[29][1] = -height;
            points[30][0] = -(depth - cornerRadius);
            points[30][1] = -height;
            points[31][0] = -depth + cornerRadius * r;
            points[31][1] = -height + cornerRadius * l;
            points[32][0] = -depth + cornerRadius * h;
            points[32][1] = -height + cornerRadius * h;
            points[33][0] = -depth + cornerRadius * l;
            points[33][1] = -height + cornerRadius * r;
            points[34][0] = -depth;
            points[34][1] = -(height - cornerRadius);
            points[35][0] = -depth;
            points[35][1] = -0.5 * (height - cornerRadius);
            points[36][0] = -depth;
            points[36][1] = 0.0;
            points[37][0] = -depth;
            points[37][1] = 0.5 * (height - cornerRadius);
            points[38][0] = -depth;
            points[38][1] = height - cornerRadius;
            points[39][0] = -depth + cornerRadius * l;
            points[39][1] = height - cornerRadius * r;
            points[40][0] = -depth + cornerRadius * h;
            points[40][1] = height - cornerRadius * h;
            points[41][0] = -depth + cornerRadius * r;
            points[41][1] = height - cornerRadius * l;
            points[42][0] = -(depth - cornerRadius);
            points[42][1] = height;
            points[43][0] = -depth * e;
            points[43][1] = height;
            points[44][0] = -depth * d;
            points[44][1] = height;
            points[45][0] = -depth * c;
            points[45][1] = height;
            points[46][0] = -depth * b;
            points[46][1] = height;
            points[47][0] = -depth * a;
            points[47][1] = height;
            
        }
        
        return new ValueGrid(points, 20);        
    }
}
