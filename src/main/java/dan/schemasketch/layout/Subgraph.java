/*
 * Gathers movable nodes and edges so their criteria can be recomputed and summed as one unit. Both
 * constructors record the current position of every node and of the stations on its edges. They
 * also note whether any edge wants to be parallel, which decides whether recalculateCriteria runs
 * the parallels pass. combineWith merges another subgraph in without duplicates.
 */
package dan.schemasketch.layout;

import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.misc.Pair;

import java.util.ArrayList;

/**
 * This class groups together sets of nodes and edges to form the basis of a subgraph that will be
 * treated as a single unit
 */
public class Subgraph
{
	private ArrayList<Movable> nodes = new ArrayList<Movable>();
	private ArrayList<Edge> edges = new ArrayList<Edge>();
	private boolean containsDesiredParallels = false;

	// contructor to include entire Schematic
	public Subgraph()
	{
		// The whole-schematic form sets the parallels flag without checking the edges.
		nodes = Schematic.getAllMovable();
		edges = EdgeMap.getEdges();
		containsDesiredParallels = true;
		rememberPositions();
	}

	public Subgraph(ArrayList<Movable> nodes, ArrayList<Edge> edges)
	{
		// The given lists are kept rather than copied, so combineWith later adds to the caller's
		// lists.
		this.nodes = nodes;
		this.edges = edges;
		for (Edge e : edges)
		{
			if (e.isDesiredParallel())
			{
				containsDesiredParallels = true;
				break;
			}
		}

		rememberPositions();
	}

	public void rememberPositions()
	{
		for (OnLine on : getAllOnLine())
			on.setOriginalPosition();
	}

	public float sumSubgraphCriteriaVals()
	{
		float total = 0;
		for (Edge e : edges)
			total += e.getCriteriaSum();
		for (Movable m : nodes)
			total += m.getCriteriaSum();

		// The global criteria are added once per call, on top of the per-object sums.
		total += Criteria.getGlobalCriteriaSum();
		return total;
	}

	public void recalculateCriteria()
	{
		for (Movable on : nodes)
			on.calcCriteria();
		for (Edge e : edges)
			e.calcCriteria();

		if (containsDesiredParallels)
			Criteria.parallels();

		Criteria.balance(this);
		Criteria.edgeCrossingsAndOcclusions(this);
	}

	public void combineWith(Subgraph sg)
	{
		for (Movable n : sg.getNodes())
		{
			if (!nodes.contains(n))
				nodes.add(n);
		}
		for (Edge e : sg.getEdges())
		{
			boolean found = false;
			for (Edge e0 : edges)
			{
				if (e0.equals(e))
				{
					found = true;
					break;
				}
			}
			if (!found)
				edges.add(e);
		}
		if (sg.containsDesiredParallels)
			containsDesiredParallels = true;
	}

	// combine Junctions and Stations
	public ArrayList<OnLine> getAllOnLine()
	{
		ArrayList<OnLine> all = new ArrayList<OnLine>();
		// Every node is cast to OnLine, so a Movable that is not OnLine throws ClassCastException.
		for (Movable m : nodes)
			all.add((OnLine) m);
		// Stations on each edge's segment are added only if not already present, while nodes are
		// added without that check.
		for (Edge e : edges)
			for (Station s : Schematic.getStationsOnSegment(new Pair<>(e
					.getStart(), e.getEnd())))
				if (!all.contains(s))
					all.add(s);
		return all;
	}

	public ArrayList<Movable> getNodes()
	{
		return this.nodes;
	}

	public ArrayList<Edge> getEdges()
	{
		return this.edges;
	}

}
