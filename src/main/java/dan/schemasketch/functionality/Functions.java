/*
 * Stateless geometry helpers for the snapping code: rounding, distances, rotation, nearest point
 * on a segment, vector angles, segment and box intersection tests, highlight drawing and
 * colour-to-hex text. Every intersection test reduces to edgeIntersect, which compares the side
 * signs that relativeCCW gives each endpoint; getClosestPointOnEdge serves lineCircleIntersect and
 * the bend and station snap routines.
 */
package dan.schemasketch.functionality;

import android.graphics.Canvas;

import dan.schemasketch.diagram.Label;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.layout.Edge;
import dan.schemasketch.main.Global;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Quad;
import dan.schemasketch.misc.Vector;

import java.util.ArrayList;

public abstract class Functions {
    
    /* ********************************* *
	 * NUMBER FUNCTIONS					 *
	 * ********************************* */
    
    public static float min(float x1, float x2)
    {
        return x1 > x2 ? x2 : x1;
    }
    
    public static float max(float x1, float x2)
    {
        return x1 > x2 ? x1 : x2;
    }
    
    public static float round(float val, int dp) {
        // Scales by 10^dp, rounds to the nearest whole number with halves going up, and scales
        // back: round(2.346f, 2) turns 234.6 into 235 and returns about 2.35.
        return (float) (Math.round(val * Math.pow(10, dp)) / Math.pow(10, dp));
    }
    
    public static float truncate(float val, int dp) {
        // Floors instead of rounding, so values move down: truncate(2.349f, 2) gives about 2.34,
        // and truncate(-1.234f, 1) gives about -1.3, since -12.34 floors to -13.
        return (float) (Math.floor(val * Math.pow(10, dp)) / Math.pow(10, dp));
    }
    
    public static float average(float[] vals) {
        float total = 0;
        for (int i = 0; i < vals.length; i++)
            total += vals[i];
        // An empty array gives 0/0, which is NaN.
        return total / vals.length;
    }
    
    /* ********************************* *
	 * DISTANCE FUNCTIONS				 *
	 * ********************************* */
    
    public static float dist(Point p1, Point p2)
    {
        float dx = p1.x-p2.x;
        float dy = p1.y-p2.y;
        return (float) Math.sqrt((dx*dx)+(dy*dy));
    }
    
    public static float length(Edge e) {
        return Functions.dist(e.getStart().getCenter(), e.getEnd().getCenter());
    }
    
    /* ********************************* *
	 * ANGLE FUNCTIONS					 *
	 * ********************************* */
    
    public static float calculateStraightness(float length, float actualLength) {
        return length/actualLength;
    }
    /**
     * Rotate a point by a certain number of degrees.
     *
     * @param  p
     *         Point to rotate.
     * @param  c
     *         Centre to rotate about, if null (0, 0) is used.
     * @param  d
     *         Number of degrees to rotate by.
     */
    public static void rotatePoint(Point p, Point c, float d) {
        // Works in place on p: it shifts p so c is the origin, rotates it, rounds each coordinate
        // to a whole number and shifts it back. Example: p (1, 0), c null and d 90 give p (0, 1).
        if (c != null) {
            p.x -= c.x;
            p.y -= c.y;
        }
        float radians = (float) Math.toRadians(d);
        int new_px = (int) Math.round((p.x*Math.cos(radians)) - (p.y*Math.sin(radians)));
        int new_py = (int) Math.round((p.x*Math.sin(radians)) + (p.y*Math.cos(radians)));
        if (c != null) {
            p.x = new_px + c.x;
            p.y = new_py + c.y;
        } else {
            p.x = new_px;
            p.y = new_py;
        }
    }
    
    /* ********************************* *
	 * EDGE FUNCTIONS					 *
	 * ********************************* */
    
    /**
     * Get the closest point on a finite line to another point.
     * @param  a
     *         One end of the finite line.
     * @param  b
     *         The other end of the finite line.
     * @param  c
     *         The new point to find to closest point to on the finite line.
     * @return The closest point on the finite line.
     */
    public static Point getClosestPointOnEdge(Point a, Point b, Point c) {
        Point closest;
        Vector seg_v = new Vector(a, b.x-a.x, b.y-a.y);
        Vector ac_v = new Vector(a, c.x-a.x, c.y-a.y);
        // The dot product of a→c with the segment's unit direction serves as how far along the
        // segment c's foot lies.
        float proj_v_l = ac_v.dotOld(seg_v.getUnitVector());
        // Below 0 the foot is before a, and past the segment length it is beyond b, so that end is
        // returned. With a (0,0) and b (10,0): c (4,5) gives (4,0), c (-3,2) gives a, and c (15,1)
        // gives b.
        if (proj_v_l < 0)
            closest = a;
        else if (proj_v_l > seg_v.getLen())
            closest = b;
        else {
            Vector seg_v_u = seg_v.getUnitVector();
            Vector proj_v = new Vector(a, seg_v_u.i*proj_v_l, seg_v_u.j*proj_v_l);
            closest = new Point((int) (a.x+proj_v.i), (int) (a.y+proj_v.j));
        }
        // In the end cases the very object a or b is returned, so changing the result changes that
        // end.
        return closest;
    }
    
    /* ********************************* *
	 * POINT FUNCTIONS					 *
	 * ********************************* */
    
    public static Point calcMid(Point p1, Point p2) {
        float x = (p1.x+p2.x)/2;
        float y = (p1.y+p2.y)/2;
        return new Point(x, y);
    }
    
    public static boolean lineCircleIntersect(Point a, Point b, float width, Point c, float margin) {
        Point closest = getClosestPointOnEdge(a, b, c);
        // Reports a hit when the distance from c to segment ab, minus half the stroke width, is
        // under Global.JUNCTION_RADIUS plus margin.
        return Functions.dist(closest, c)-width/2 < (Global.JUNCTION_RADIUS+margin);
    }
    
    /* ********************************* *
	 * ANGLE FUNCTIONS					 *
	 * ********************************* */
    
    /**
     * Get the angle between two vectors.
     * @param v1
     *        First vector.
     * @param v2
     *        Second vector.
     * @return Angle.
     */
    public static float getAngle(Vector v1, Vector v2) {
        // acos yields 0 to pi radians, so the angle runs from 0 to 180 degrees; a null vector
        // gives 0.
        return (v1 != null && v2 != null)
                ? (float) (Math.acos(v1.dotCapped(v2)) * (180 / Math.PI))
                : 0;
    }
    
    public static boolean isParallel(Vector v1, Vector v2) {
        // Rounding to whole degrees lets 0.4 or 179.6 count as parallel, but not 0.6; a null
        // vector counts as parallel, since getAngle returns 0.
        float angle = Math.abs(Math.round(Functions.getAngle(v1, v2)));
        return angle == 0 || angle == 180;
    }
    /* ********************************* *
	 * INTERSECTIONS					 *
	 * ********************************* */

    /**
     * Check if two label bounding boxes are touching.
     *
     * @param   l1
     *          First label to check.
     * @param   l2
     *          Second label to check.
     *
     * @return  True if labels are touching, false otherwise.
     */
    public static boolean labelLabelIntersect(Label l1, Label l2) {
        // Get labels bounding boxes
        Quad<Point, Point, Point, Point> l1_bb = l1.getLabelBoundingBox(), l2_bb = l2.getLabelBoundingBox();
        // Check if both bounding boxes exist
        if (l1_bb == null || l2_bb == null)
            return false;
        // Construct lines from BB1
        ArrayList<Pair<Point, Point>> l1_lines = new ArrayList<Pair<Point, Point>>();
        // Sides join the corners first→second→third→fourth→first, so the corners must come in
        // perimeter order.
        l1_lines.add(new Pair<Point, Point>(l1_bb.first, l1_bb.second));
        l1_lines.add(new Pair<Point, Point>(l1_bb.second, l1_bb.third));
        l1_lines.add(new Pair<Point, Point>(l1_bb.third, l1_bb.fourth));
        l1_lines.add(new Pair<Point, Point>(l1_bb.fourth, l1_bb.first));
        // Construct lines from BB2
        ArrayList<Pair<Point, Point>> l2_lines = new ArrayList<Pair<Point, Point>>();
        l2_lines.add(new Pair<Point, Point>(l2_bb.first, l2_bb.second));
        l2_lines.add(new Pair<Point, Point>(l2_bb.second, l2_bb.third));
        l2_lines.add(new Pair<Point, Point>(l2_bb.third, l2_bb.fourth));
        l2_lines.add(new Pair<Point, Point>(l2_bb.fourth, l2_bb.first));
        // Check if any of the sides of the bounding box intersect
        for (Pair<Point, Point> seg : l1_lines) {
            // Only sides are compared, so a box lying wholly inside the other without touching its
            // sides gives false.
            for (Pair<Point, Point> seg2 : l2_lines) {
                if (Functions.edgeIntersect(seg.first.x, seg.first.y, seg.second.x, seg.second.y, seg2.first.x, seg2.first.y, seg2.second.x, seg2.second.y))
                    return true;
            }
        }
        // No intersections, return false
        return false;
    }

    public static boolean rectLineIntersect(Quad<Point, Point, Point, Point> r, Pair<Movable, Movable> segment) {
        // Null arguments give false. Any corner within 1 unit of, or beyond, an edge of the
        // Global.X_RES by Global.Y_RES area gives true without testing the segment.
        if (r == null || segment == null)
            return false;
        // If rectangle is way off screen
        if (r.first.x < 1 || r.second.x < 1 || r.third.x < 1 || r.fourth.x < 1 || r.first.x > Global.X_RES-1 || r.second.x > Global.X_RES-1 || r.third.x > Global.X_RES-1 || r.fourth.x > Global.X_RES-1 ||
            r.first.y < 1 || r.second.y < 1 || r.third.y < 1 || r.fourth.y < 1 || r.first.y > Global.Y_RES-1 || r.second.y > Global.Y_RES-1 || r.third.y > Global.Y_RES-1 || r.fourth.y > Global.Y_RES-1)
            return true;

        Pair<Point, Point> top = new Pair<Point, Point>(r.first, r.second);
        Pair<Point, Point> left = new Pair<Point, Point>(r.second, r.third);
        Pair<Point, Point> right = new Pair<Point, Point>(r.third, r.fourth);
        Pair<Point, Point> bottom = new Pair<Point, Point>(r.fourth, r.first);

        // The segment is the straight line between the two movables' centres; the first side
        // touching it ends the test with true.
        return  edgeIntersect(top.first.x, top.first.y, top.second.x, top.second.y, segment.first.getCenter().x, segment.first.getCenter().y, segment.second.getCenter().x, segment.second.getCenter().y) ? true :
                edgeIntersect(left.first.x, left.first.y, left.second.x, left.second.y, segment.first.getCenter().x, segment.first.getCenter().y, segment.second.getCenter().x, segment.second.getCenter().y) ? true :
                edgeIntersect(right.first.x, right.first.y, right.second.x, right.second.y, segment.first.getCenter().x, segment.first.getCenter().y, segment.second.getCenter().x, segment.second.getCenter().y) ? true :
                edgeIntersect(bottom.first.x, bottom.first.y, bottom.second.x, bottom.second.y, segment.first.getCenter().x, segment.first.getCenter().y, segment.second.getCenter().x, segment.second.getCenter().y);
    }


    /**
     * Check if two edges cross each other.
     */
    public static boolean edgeCross(Edge e1, Edge e2) {
        // Uses the end objects' centres; because touching counts, edges that share an end object
        // always report a crossing.
        return edgeIntersect(
                e1.getStart().getCenter().x, e1.getStart().getCenter().y,
                e1.getEnd().getCenter().x, e1.getEnd().getCenter().y,
                e2.getStart().getCenter().x, e2.getStart().getCenter().y,
                e2.getEnd().getCenter().x, e2.getEnd().getCenter().y
        );
    }

    /**
     * Segments 1–2 and 3–4 meet unless one lies strictly on one side of the other's line. Example
     * (0,0)-(2,2) and (0,2)-(2,0): relativeCCW gives -1 and 1 for points 3 and 4, then 1 and -1
     * for points 1 and 2, so the result is true.
     */
    public static boolean edgeIntersect(float X1, float Y1, float X2, float Y2,
                                        float X3, float Y3, float X4, float Y4) {
        boolean result = false;
        int relativeCCW1 = relativeCCW(X1, Y1, X2, Y2, X3, Y3);
        int relativeCCW2 = relativeCCW(X1, Y1, X2, Y2, X4, Y4);
        // A zero product means an endpoint lies on the other segment, so touching counts.
        if (relativeCCW1 * relativeCCW2 <= 0) {
            int relativeCCW3 = relativeCCW(X3, Y3, X4, Y4, X1, Y1);
            int relativeCCW4 = relativeCCW(X3, Y3, X4, Y4, X2, Y2);

            if (relativeCCW3 * relativeCCW4 <= 0)
                result = true;
            else
                result = false;
        } else
            result = false;
        return result;
    }

    private static int relativeCCW(float X1, float Y1, float X2, float Y2,
                                   float PX, float PY) {
        int result;
        float dx = X2 - X1;
        float dy = Y2 - Y1;
        float pdx = PX - X1;
        float pdy = PY - Y1;

        float ccw = pdx * dy - pdy * dx;
        // For a point on the line, 0 means it lies between the endpoints inclusive, 1 beyond point
        // 2 and -1 before point 1, so disjoint collinear segments are not reported. On
        // (0,0)-(4,0): (2,0) gives 0, (6,0) gives 1 and (-2,0) gives -1.
        if (ccw == 0d) {

            ccw = pdx * dx + pdy * dy;
            if (ccw > 0d) {

                ccw = (pdx - dx) * dx + (pdy - dy) * dy;
                if (ccw < 0d) {
                    ccw = 0f;
                }
            }
        }

        if (ccw < 0d) {
            result = -1;
        } else if (ccw > 0d) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }
    
    public static void drawHighlight(Canvas canvas, ArrayList<Pair<Movable, Movable>> segments) {
        for (Pair<Movable, Movable> segment : segments)
            canvas.drawLine(segment.first.getCenter().x, segment.first.getCenter().y,
                    segment.second.getCenter().x, segment.second.getCenter().y, Pen.HIGHLIGHT);
    }
    
    /* ********************************* *
	 * MISC FUNCTIONS					 *
	 * ********************************* */

    public static boolean isLandscape(float x, float y) {
        return x >= y;
    }

    public static String toHex(int[] rgb) {
        // Splits each component into hex digits with /16 and %16: {255, 0, 128} gives "#FF0080".
        // Only components from 0 to 255 give two digits each.
        return "#" + inHex(rgb[0]/16) + "" + inHex(rgb[0]%16)
                + inHex(rgb[1]/16) + inHex(rgb[1]%16)
                + inHex(rgb[2]/16) + inHex(rgb[2]%16);
    }

    private static String inHex(int val) {
        String s;
        // Values 10 to 15 become letters, and other values are written in decimal.
        switch (val) {
            case 10:
                s = "A";
                break;
            case 11:
                s = "B";
                break;
            case 12:
                s = "C";
                break;
            case 13:
                s = "D";
                break;
            case 14:
                s = "E";
                break;
            case 15:
                s = "F";
                break;
            default:
                s = ""+val;
                break;
        }
        return s;
    }
    
    public static float closest(float val, float x) {
        // Rounds val to the nearest multiple of x using integer parts: 17 with x 5 leaves 2, which
        // is under 2.5, giving 15; 18 leaves 3, giving 20. An x below 1 casts to 0, and the
        // division throws ArithmeticException.
        return val % x < x / 2.0f ? (int) val / (int) x * x : (int) val / (int) x * x + x;
    }
    
}
