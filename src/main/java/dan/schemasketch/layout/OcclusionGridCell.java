/*
 * Holds the junctions and edges touching one grid square and keeps both sides of that link in
 * step, so adding or removing an object also records or drops this cell on the object. addObject
 * ignores duplicates and any type other than Junction and Edge.
 */
package dan.schemasketch.layout;

import dan.schemasketch.diagram.Junction;

import java.util.ArrayList;

public class OcclusionGridCell
{
	private ArrayList<Junction> nodes = new ArrayList<Junction>();
	private ArrayList<Edge> edges = new ArrayList<Edge>();

	public boolean contains(Object o)
	{
		return (nodes.contains(o) || edges.contains(o));
	}

	public void addObject(Object o)
	{
		if (o instanceof Junction)
		{
			if (!nodes.contains(o))
			{
				this.nodes.add((Junction) o);
				((Junction) o).addOcclusionGridCell(this);
			}
		}
		else if (o instanceof Edge)
			if (!edges.contains(o))
			{
				this.edges.add((Edge) o);
				((Edge) o).addOcclusionGridCell(this);
			}
	}

	/**
	 * Calls back into the object even when it was not held here.
	 */
	public void removeObject(Object o)
	{
		if (o instanceof Junction)
		{
			this.nodes.remove(o);
			((Junction) o).removeOcclusionGridCell(this);
		}
		else if (o instanceof Edge)
		{
			this.edges.remove(o);
			((Edge) o).removeOcclusionGridCell(this);
		}

	}

	public ArrayList<Junction> getNodes()
	{
		return this.nodes;
	}

	public ArrayList<Edge> getEdges()
	{
		return this.edges;
	}

}
