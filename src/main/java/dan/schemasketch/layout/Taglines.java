package dan.schemasketch.layout;

import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.interfaces.OnLine;

import java.util.ArrayList;

/**
 * This class handles all of the functions relating to taglines: ordered, coloured lines drawn to
 * show which stations have common tags; to help the user identify them on a geographically
 * unmapped diagram
 */
public abstract class Taglines
{
	public static void make()
	{
		// Iterating a copy keeps the loop independent of whatever Schematic.remove does to the
		// list.
		ArrayList<Line> temp = new ArrayList<Line>();
		temp.addAll(Schematic.getLines());
		for (Line l : temp)
			Schematic.remove(l);

		ArrayList<LabelObject> allNodes = Schematic.getAllLabelObjects();
		// Distinct tags in first-seen order; this order fixes which colour each group gets.
		ArrayList<String> allTags = new ArrayList<String>();
		for (LabelObject n : allNodes)
		{
			String[] tags = n.getTags();
			if (tags != null)
				for (String tag : tags)
					if (doesntContain(tag, allTags))
						allTags.add(tag);
		}

		ArrayList<ArrayList<OnLine>> tagGroups = new ArrayList<ArrayList<OnLine>>();
		for (String tag : allTags)
		{
			ArrayList<OnLine> group = new ArrayList<OnLine>();
			for (LabelObject n : allNodes)
			{
				String[] tags = n.getTags();
				if (tags != null)
					for (String t : tags)
						if (t.equals(tag))
							group.add((OnLine) n);
			}
			tagGroups.add(group);
		}

		// Colours are assigned by group position: the first group gets the first row, and the
		// rows repeat from the sixth group on.
		int[][] rgb_arr =
		{
		{ 255, 0, 0 },
		{ 0, 255, 0 },
		{ 0, 0, 255 },
		{ 125, 125, 125 },
		{ 125, 125, 0 } };

		int i = 0;
		for (ArrayList<OnLine> group : tagGroups)
		{
			// Constructing the Line is all that is done here; the result is not stored.
			new Line(rgb_arr[i % rgb_arr.length], shortestPath(group));
			i++;
		}
	}

	/*
	 * This method makes a guess at the shortest possible route through the given nodes and returns
	 * that route
	 */
	public static ArrayList<OnLine> shortestPath(ArrayList<OnLine> graph)
	{
		ArrayList<OnLine> bestPath = null;
		int bestPathLength = Integer.MAX_VALUE;

		// try every node as a starting point and use the overall best route
		for (int i = 0; i < graph.size(); i++)
		{
			ArrayList<OnLine> startGraph = new ArrayList<OnLine>();
			startGraph.addAll(graph);
			ArrayList<OnLine> potentialPath = new ArrayList<OnLine>();

			// work out which two nodes are closest to eachother to find the
			// starting points
			OnLine n1, n2;
			n1 = startGraph.get(i);
			startGraph.remove(n1);

			n2 = null;
			// Distances are truncated to int before comparing, and on ties the first node found is
			// kept.
			int dist = Integer.MAX_VALUE;
			for (OnLine on : startGraph)
			{
				int tempDist = (int) Functions.dist(n1.getCenter(), on.getCenter());
				if (tempDist < dist)
				{
					n2 = on;
					dist = tempDist;
				}
			}
			startGraph.remove(n2);

			potentialPath.add(n1);
			// A single node has no partner, so its path is that node alone.
			if (n2 != null)
				potentialPath.add(n2);
			// remove nodes from graph as we go, linking them up one at a time
			// and adding them to the route
			while (!startGraph.isEmpty())
			{
				// find closest nodes to start and end
				OnLine closest_n1 = null, closest_n2;

				// find closest node to start point
				int dist_n1 = Integer.MAX_VALUE;
				for (OnLine on : startGraph)
				{
					int tempDist = (int) Functions.dist(n1.getCenter(), on.getCenter());
					if (tempDist < dist_n1)
					{
						closest_n1 = on;
						dist_n1 = tempDist;
					}
				}
				// find closest node to end point
				closest_n2 = null;
				int dist_n2 = Integer.MAX_VALUE;
				for (OnLine on : startGraph)
				{
					int tempDist = (int) Functions.dist(n2.getCenter(), on.getCenter());
					if (tempDist < dist_n2)
					{
						closest_n2 = on;
						dist_n2 = tempDist;
					}
				}

				// Ties extend the path at the n2 end.
				if (dist_n1 < dist_n2)
				{
					startGraph.remove(closest_n1);
					// Nodes joined at the n1 end go to the front, so the path order stays
					// continuous.
					potentialPath.add(0, closest_n1);
					n1 = closest_n1;
				}
				else
				{
					startGraph.remove(closest_n2);
					potentialPath.add(closest_n2);
					n2 = closest_n2;
				}
			}

			int pathLength = getLength(potentialPath);
			// The strict < keeps the earliest start on ties.
			if (bestPath == null || pathLength < bestPathLength)
			{
				bestPath = potentialPath;
				bestPathLength = pathLength;
			}
		}

		return bestPath;
	}

	// length of the given path
	private static int getLength(ArrayList<OnLine> path)
	{
		// Distances are summed as double and truncated once; e.g. 1.6 + 1.6 gives 3, not 2.
		double sum = 0;
		for (int i = 0; i < path.size() - 1; i++)
			sum += Functions.dist(path.get(i).getCenter(), path.get(i + 1).getCenter());

		return (int) sum;
	}

	// returns true if the string doesn't already exist in the list
	public static boolean doesntContain(String s, ArrayList<String> list)
	{
		for (String st : list)
			if (st.equals(s))
				return false;
		return true;
	}

}
