/*
 * Tracks which junctions lie on edges they don't belong to and which edge pairs cross, using a
 * lazily built grid of square cells so each object is only tested against objects sharing a cell
 * with it. update refreshes a subgraph's junctions first, then its edges. Each one is detached
 * from its old cells, placed in the cells it now covers, and its pairs in the shared occlusion and
 * crossing lists are rebuilt. The returned score counts every recorded pair, not only the
 * subgraph's, and clear drops the grid so the next update rebuilds it.
 */
package dan.schemasketch.layout;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.main.Global;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Point;

import java.util.ArrayList;

public abstract class OcclusionGrid
{
	/**
	 * Side of a cell in pixels, and the divisor in every pixel-to-cell conversion.
	 */
	private static final float GRID_SIZE = 50;
	/**
	 * Indexed [row][column], that is [y cell][x cell]; null until the first update and again after
	 * clear.
	 */
	private static OcclusionGridCell[][] grid = null;
	/**
	 * Each pair is a junction whose center lies on an edge that neither starts nor ends at it.
	 */
	private static ArrayList<Pair<Junction, Edge>> occlusions = new ArrayList<Pair<Junction, Edge>>();
	private static ArrayList<Pair<Edge, Edge>> crossings = new ArrayList<Pair<Edge, Edge>>();
	/**
	 * Scratch list of {row, column} cells that makePath fills and calculateEdgeCells empties after
	 * each edge; it may hold repeats.
	 */
	private static ArrayList<int[]> markedCells = new ArrayList<int[]>();

	// call before doing any calculations to create the grid of cells
	private static void initialiseGrid()
	{
		// Rows come from Y_RES and columns from X_RES, with the 3 pixels a junction's box reaches
		// past the border, rounded up so a partial strip still gets a cell; e.g. a Y_RES of 720
		// gives ceil(14.46) = 15 rows, and one of 700 gives 15 too.
		grid = new OcclusionGridCell[(int) Math.ceil((Global.Y_RES + Global.JUNCTION_RADIUS) / GRID_SIZE)][(int) Math
				.ceil((Global.X_RES + Global.JUNCTION_RADIUS) / GRID_SIZE)];
		for (int row = 0; row < grid.length; row++)
			for (int column = 0; column < grid[0].length; column++)
				grid[row][column] = new OcclusionGridCell();
	}

	// returns the criteria value
	public static float update(Subgraph sg)
	{
		if (grid == null)
			initialiseGrid();

		for (Movable on : sg.getNodes())
		{
			if (on instanceof Junction)
				updateJunction((Junction) on);
		}

		// Edges run after junctions so they see the junctions' fresh cells, and each edge pass
		// replaces any pair the junction pass found for that edge.
		for (Edge e : sg.getEdges())
		{
			updateEdge(e);
		}
		return ((occlusions.size() * LayoutVars.OCCLUSION) + crossings.size() * LayoutVars.EDGE_CROSSING);
	}

	private static void updateJunction(Junction j)
	{
		// remove old occlusions
		for (int i = 0; i < occlusions.size(); i++)
		{
			if (occlusions.get(i).first == j)
			{
				occlusions.remove(i);
				i--;
				continue;
			}
		}

		// remove stored cells
		ArrayList<OcclusionGridCell> toRemove = j.getOcclusionGridCells();
		// Loops until the junction's list is empty, so each removeObject call must also take that
		// cell off the list.
		while (!toRemove.isEmpty())
			toRemove.get(0).removeObject(j);

		// find out which cells are occupied and add junction to them
		calculateJunctionCells(j);

		ArrayList<Edge> potentialOcclusions = new ArrayList<Edge>();
		for (OcclusionGridCell ogc : j.getOcclusionGridCells())
			for (Edge e : ogc.getEdges())
				if (e.getStart() != j && e.getEnd() != j && !potentialOcclusions.contains(e))
					potentialOcclusions.add(e);

		// find collisions
		for (Edge e : potentialOcclusions)
		{
			// The edge is as wide as a drawn line.
			if (Functions.lineCircleIntersect(e.getStart().getCenter(), e.getEnd().getCenter(),
					Global.LINE_WIDTH, j.getCenter(), 0))
			{
				occlusions.add(new Pair<Junction, Edge>(j, e));
			}
		}
	}

	private static void updateEdge(Edge e)
	{
		// remove old occlusions
		for (int i = 0; i < occlusions.size(); i++)
		{
			if (occlusions.get(i).second.equals(e))
			{
				occlusions.remove(i);
				i--;
				continue;
			}
		}

		// remove old crossings
		ArrayList<Pair<Edge, Edge>> toRemove = new ArrayList<Pair<Edge, Edge>>();
		for (Pair<Edge, Edge> cross : crossings)
		{
			if (cross.first.equals(e) || cross.second.equals(e))
			{
				toRemove.add(cross);
			}
		}
		for (Pair<Edge, Edge> cross : toRemove)
		{
			crossings.remove(cross);
		}

		// remove stored cells
		ArrayList<OcclusionGridCell> toRemoveCells = e.getOcclusionGridCells();
		while (!toRemoveCells.isEmpty())
			toRemoveCells.get(0).removeObject(e);

		// find out which cells are occupied and add edge to them
		calculateEdgeCells(e);

		ArrayList<Edge> potentialCrossings = new ArrayList<Edge>();
		ArrayList<Junction> potentialOcclusions = new ArrayList<Junction>();
		for (OcclusionGridCell ogc : e.getOcclusionGridCells())
		{
			// An edge sharing any endpoint with e is skipped, which also leaves out e itself.
			for (Edge e2 : ogc.getEdges())
				if (e.getStart() != e2.getStart() && e.getStart() != e2.getEnd()
						&& e.getEnd() != e2.getStart() && e.getEnd() != e2.getEnd()
						&& !potentialCrossings.contains(e2))
					potentialCrossings.add(e2);
			for (Junction j : ogc.getNodes())
				if (e.getStart() != j && e.getEnd() != j && !potentialOcclusions.contains(j))
					potentialOcclusions.add(j);
		}

		// find crossings
		for (Edge e2 : potentialCrossings)
			if (Functions.edgeCross(e, e2) && !doesCrossingExist(e, e2))
				crossings.add(new Pair<Edge, Edge>(e, e2));

		// find occlusions
		for (Junction j : potentialOcclusions)
			if (Functions.lineCircleIntersect(e.getStart().getCenter(), e.getEnd().getCenter(),
					Global.LINE_WIDTH, j.getCenter(), 0))
				occlusions.add(new Pair<Junction, Edge>(j, e));
	}

	private static boolean doesCrossingExist(Edge e1, Edge e2)
	{
		for (Pair<Edge, Edge> crossing : crossings)
			if ((crossing.first.equals(e1) && crossing.second.equals(e2))
					|| (crossing.first.equals(e2) && crossing.second.equals(e1)))
				return true;

		return false;
	}

	private static void calculateJunctionCells(Junction j)
	{
		// Cells of the four corners of the junction's box. For example, a center at (48, 120) with
		// a radius of 3 spans x 45..51 and y 117..123, giving cells [2][0] and [2][1], and
		// addObject ignores the repeats.
		int x_min = ((int) (j.getCenter().x - Global.JUNCTION_RADIUS)) / (int) GRID_SIZE;
		int x_max = ((int) (j.getCenter().x + Global.JUNCTION_RADIUS)) / (int) GRID_SIZE;
		int y_min = ((int) (j.getCenter().y - Global.JUNCTION_RADIUS)) / (int) GRID_SIZE;
		int y_max = ((int) (j.getCenter().y + Global.JUNCTION_RADIUS)) / (int) GRID_SIZE;

		grid[y_min][x_min].addObject(j);
		grid[y_max][x_min].addObject(j);
		grid[y_min][x_max].addObject(j);
		grid[y_max][x_max].addObject(j);
	}

	private static void calculateEdgeCells(Edge e)
	{
		int[] p1 =
		{ (int) e.getStart().getCenter().x, (int) e.getStart().getCenter().y };
		int[] p2 =
		{ (int) e.getEnd().getCenter().x, (int) e.getEnd().getCenter().y };

		makePath(p1, p2);

		for (int[] cell : markedCells)
			grid[cell[0]][cell[1]].addObject(e);

		markedCells.clear();
	}

	private static void makePath(int[] p1, int[] p2)
	{
		// Bisects until every piece joins neighbouring cells. For example, (10, 10) to (160, 10)
		// spans columns 0 and 3, so it splits at (85, 10) and then at (122, 10), marking columns 0
		// to 3 of row 0.
		if (!areAdjacent(p1, p2))
		{
			int[] midPoint =
			{ (int) ((p1[0] + p2[0]) / 2f), (int) ((p1[1] + p2[1]) / 2f) };
			makePath(p1, midPoint);
			makePath(midPoint, p2);
		}

		// Both ends are marked at every level, which is why markedCells holds repeats.
		markedCells.add(getCellAt(p1[0], p1[1]));
		markedCells.add(getCellAt(p2[0], p2[1]));
	}

	private static boolean areAdjacent(int[] p1, int[] p2)
	{
		int[] c1 = getCellAt(p1[0], p1[1]);
		int[] c2 = getCellAt(p2[0], p2[1]);

		// are cells the same
		if (c1[0] == c2[0] && c1[1] == c2[1])
		{
			return true;
		}

		// cells are not the same
		else
		{
			// left or right
			if (Math.abs(c1[1] - c2[1]) == 1 && c1[0] - c2[0] == 0)
				return true;

			// above or below
			if (Math.abs(c1[0] - c2[0]) == 1 && c1[1] - c2[1] == 0)
				return true;
		}

		// edge might intersect corner
		if (Math.abs(c1[0] - c2[0]) == 1 && Math.abs(c1[1] - c2[1]) == 1)
		{
			// Diagonal cells share the corner at their larger column and row times GRID_SIZE; for
			// example, [0][0] and [1][1] give (50, 50). A segment passing within 5 pixels of that
			// corner counts as going straight between them.
			Point target = new Point(0, 0);
			if (c1[1] - c2[1] == -1)
				target.x = (int) (c2[1] * GRID_SIZE);
			else
				target.x = (int) (c1[1] * GRID_SIZE);
			if (c1[0] - c2[0] == -1)
				target.y = (int) (c2[0] * GRID_SIZE);
			else
				target.y = (int) (c1[0] * GRID_SIZE);
			Point closest = Functions.getClosestPointOnEdge(new Point(p1[0], p1[1]), new Point(
					p2[0], p2[1]), target);

			// does edge pass through corner
			if (Functions.dist(target, closest) < 5)
				return true;
		}

		// Cells further apart, or diagonal cells the segment joins through a third cell, make
		// makePath split again.
		return false;
	}

	private static int[] getCellAt(float x, float y)
	{
		// Returns {row, column}; for example, (120, 75) gives {1, 2}.
		int[] cell =
		{ (int) (y / GRID_SIZE), (int) (x / GRID_SIZE) };
		return cell;
	}

	public static void clear()
	{
		// With the grid set to null, the next update allocates it again from the current
		// resolution.
		grid = null;
		occlusions.clear();
		crossings.clear();
	}

	/**
	 * This and getCrossings split the value update returns into its two weighted terms.
	 */
	public static float getOcclusions()
	{
		return occlusions.size() * LayoutVars.OCCLUSION;
	}

	public static float getCrossings()
	{
		return crossings.size() * LayoutVars.EDGE_CROSSING;
	}
}
