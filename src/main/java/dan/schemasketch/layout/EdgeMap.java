/*
 * Keeps one shared list of layout edges, rebuilt from every line's drawable segments; a segment
 * seen again, in either direction, raises the existing edge's weight instead of adding a
 * duplicate.
 */
package dan.schemasketch.layout;

import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.misc.Pair;

import java.util.ArrayList;

public abstract class EdgeMap {

	private static ArrayList<Edge> edges = new ArrayList<Edge>();


	public static void buildEdgeList() {
		// Clearing first drops the old edges, so weights restart at 1 on each rebuild.
		edges.clear();

		for (Line l : Schematic.getLines()) {
			for (Pair<Movable, Movable> segment : l.getDrawableSegments()) {
				Edge e = findEdge(segment.first, segment.second);

				if (e == null)
					// This edge has not been encountered before.
					edges.add(new Edge(segment.first, segment.second));
				else
					e.incrementWeight(); // Overlapping lines share one edge with a higher weight.
			}
		}

		for (Pair<Movable, Movable> desPar : Schematic.getDesiredParallels()) {
			Edge desPar_e = findEdge(desPar.first, desPar.second);
			// Desired parallels with no matching drawn segment are ignored.
			if (desPar_e != null)
				desPar_e.setDesiredParallel(true);
		}
	}

	public static Edge findEdge(Movable m1, Movable m2) {
		for (Edge e : edges) {
			if ((e.getStart() == m1 && e.getEnd() == m2) || (e.getStart() == m2 && e.getEnd() == m1))
				// e is the right edge.
				return e;			
		}

		return null;
	}
	
	public static ArrayList<Edge> getEdges() {
		// Returns the live list, not a copy.
		return edges;
	}
	
}
