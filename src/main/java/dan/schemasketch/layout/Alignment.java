package dan.schemasketch.layout;

import android.graphics.Canvas;
import android.util.Log;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.MyPath;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;

import java.util.ArrayList;

/**
 * Static helpers that gather the junctions inside a drawn loop and line them up on a shared x or
 * y. The group is shared static state, so detectLoopedNodes must run before either alignment or
 * highlight.
 */
public abstract class Alignment {

	/* These fields hold details of nodes in the same horizontal or vertical group */
	private static ArrayList<Junction> nodeGroup = new ArrayList<Junction>();


	/* The following is used to check if a point is within a closed polygon */
	private static int polySides;
	private static float[] polyX, polyY;


	public static void detectLoopedNodes(MyPath polygon) {
		/* Find all nodes inside the Path */
		clearGroup();
		ArrayList<Point> points = polygon.getPoints();
		// The last path point is left out, so the path is expected to end where it started.
		polySides = points.size() - 1;
		polyX = new float[polySides];
		polyY = new float[polySides];
		for (int i = 0; i < polySides; i++) {
			Point p = points.get(i);
			polyX[i] = p.x;
			polyY[i] = p.y;
		}
		for (Junction j : Schematic.getJunctions()) {
			if (pointInPolygon(j.getCenter().x, j.getCenter().y))
				nodeGroup.add(j);
		}
		Log.d("test", nodeGroup.size() + " nodes in group");
	}

	/* Even-odd ray casting test against the stored polygon */
	private static boolean pointInPolygon(float x, float y) {
		// j starts at the last vertex, so the first edge checked is the one that closes the
		// polygon.
		int i, j = polySides - 1;
		boolean oddNodes = false;
		for (i = 0; i < polySides; i++) {
			// An edge counts only if it straddles the horizontal through y. This also keeps the
			// divisor below from being zero.
			if (polyY[i] < y && polyY[j] >= y || polyY[j] < y && polyY[i] >= y) {
				if (polyX[i] > x && polyX[j] > x)
					// Skip this check if both vertices are to the right, we already know it's false
					;
				else {
					// This is the x of the edge at height y. A crossing to the left of the point
					// flips the parity.
					if (polyX[i] + (y-polyY[i]) / (polyY[j]-polyY[i]) * (polyX[j]-polyX[i]) < x) {
						if (oddNodes)
							oddNodes = false;
						else
							oddNodes = true;
					}
				}
			}
			j = i;
		}

		return oddNodes;
	}

	public static void performHorizontalAlignment() {
		/* Find the average x value of these nodes */
		float[] x_vals = new float[nodeGroup.size()];
		for (int i = 0; i < x_vals.length; i++)
			x_vals[i] = nodeGroup.get(i).getCenter().x;
		float target_x = Functions.average(x_vals);

		/* Center these nodes onto that x value (but make sure that all end up within canvas bounds). */
		for (Junction j : nodeGroup) {
			// First check if there are any unlooped lines attached, in which case we will keep angle
			ArrayList<OnLine> neighbors = Schematic.getNeighbours(j, true, true);
			// Moving along the line towards the first neighbour keeps that edge's angle. With no
			// neighbours, only x changes.
			if (neighbors.size() > 0) {
				/* Identify the angle of one of the attached lines, and center the node along a line emanating at that angle. */
				Point p1 = j.getCenter();
				Point p2 = neighbors.get(0).getCenter();
				// A line with no point at target_x (a vertical one) leaves the junction where it is.
				Point moved = findYIntersect(target_x, p1, p2);
				if (moved != null)
					j.move(moved);
			}
			else 
				j.move(new Point(target_x, j.getCenter().y));
		}
	}

	public static void performVerticalAlignment() {
		/* Find the average y value of these nodes */
		float[] y_vals = new float[nodeGroup.size()];
		for (int i = 0; i < y_vals.length; i++)
			y_vals[i]  = nodeGroup.get(i).getCenter().y;
		float target_y = Functions.average(y_vals);

		/* Center these nodes onto that y value (but make sure that all end up within canvas bounds). */
		for (Junction j : nodeGroup) {
			// First check if there are any unlooped lines attached, in which case we will keep angle
			ArrayList<OnLine> neighbors = Schematic.getNeighbours(j, true, true);
			if (neighbors.size() > 0) {
				/* Identify the angle of one of the attached lines, and center the node along a line emanating at that angle. */
				Point p1 = j.getCenter();
				Point p2 = neighbors.get(0).getCenter();
				// A line with no point at target_y (a horizontal one) leaves the junction where it is.
				Point moved = findXIntersect(target_y, p1, p2);
				if (moved != null)
					j.move(moved);
			}
			else
				j.move(new Point(j.getCenter().x, target_y));
		}
	}

	public static void highlight(Canvas c) {
		for (Junction j : nodeGroup)
			c.drawCircle(j.getCenter().x, j.getCenter().y, Global.JUNCTION_RADIUS, Pen.HIGHLIGHT);
	}

	public static void clearGroup() {
		nodeGroup.clear();
	}

	private static Point findYIntersect(float x, Point p1, Point p2) {
		/* Will return a point on the line p2-p1 where x-value is specified, 
		 *   or null if the gradient is infinite */

		Point result;

		if (p1.x == p2.x) // Infinite gradient
			result = null;
		else if (p1.y == p2.y) // Zero gradient
			return new Point(x, p1.y);
		else { // Line y = mx + c
			float m = (p2.y - p1.y) / (p2.x - p1.x);
			float c = p1.y - (m * p1.x);
			float y = (m * x) + c;
			// Past the top or bottom, the point slides along the same line to the canvas edge.
			// Example: m = 2, c = -10, x = 3 gives y = -4, so y becomes 0 and x becomes 5.
			if (y < 0) {
				y = 0;
				x = -c / m; // Rearrange y = mx + c
			}
			else if (y > Global.Y_RES) {
				y = Global.Y_RES;
				x = (y - c) / m;
			}
			result = new Point(x, y);
		}

		return result;
	}

	private static Point findXIntersect(float y, Point p1, Point p2) {
		/* Will return a point on the line p2-p1 where y-value is specified, 
		 *   or null if the gradient is zero */

		Point result;

		if (p1.y == p2.y) // Zero gradient
			result = null;
		else if (p1.x == p2.x) { // Infinite gradient
			return new Point(p1.x, y);
		}
		else { // Line y = mx + c
			float m = (p2.y - p1.y) / (p2.x - p1.x);
			float c = p1.y - (m * p1.x);
			float x = (y - c) / m; // Rearrange y = mx + c
			// Past the left or right, the point slides along the same line to the canvas edge.
			// Example: m = 1, c = 20, y = 10 gives x = -10, so the point becomes (0, 20).
			if (x < 0) {
				x = 0;
				y = c; // We've reached the edge of the canvas onto x = 0
			}
			else if (x > Global.X_RES) {
				x = Global.X_RES;
				y = (m * x) + c;
			}
			result = new Point(x, y);
		}

		return result;
	}

}
