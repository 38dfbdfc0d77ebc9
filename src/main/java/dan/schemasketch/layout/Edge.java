/*
 * Represents one segment between two movables and caches its two weighted layout costs,
 * octilinearity and edge length. calcCriteria must run before getCriteriaSum or the getters, since
 * the cached values stay zero until then and do not follow later moves of either endpoint.
 */
package dan.schemasketch.layout;

import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.misc.Pair;

import java.util.ArrayList;

public class Edge {
	
	private Movable m1, m2;
	private int stations;
	
	private boolean desiredParallel = false;
	/**
	 * Counts how many drawn lines share this segment; it starts at 1 and multiplies both costs, so
	 * an edge shared by two lines costs double.
	 */
	private int weight = 1;
	
	private float octilinearity, edgeLength;

	private ArrayList<OcclusionGridCell> occlusionGridCells = new ArrayList<OcclusionGridCell>();
	
	public Edge(Movable m1, Movable m2) {
		this.m1 = m1;
		this.m2 = m2;
		
		// The station count is taken once here and never recomputed.
		stations = Schematic.getStationsOnSegment(new Pair<Movable, Movable>(m1, m2)).size();
	}
	
	public void calcCriteria() {
		octilinearity = Criteria.octilinearity(this) * LayoutVars.OCTILINEARITY * weight;
		edgeLength = Criteria.edgeLength(this) * LayoutVars.EDGE_LENGTH * weight;
	}
	
	public float getCriteriaSum() {
		return octilinearity + edgeLength;
	}
	
	public boolean equals(Edge another) {
		// Endpoints are compared by reference, in either order.
		return (m1 == another.getStart() && m2 == another.getEnd()) || (m1 == another.getEnd() && m2 == another.getStart());
	}
	
	public void addOcclusionGridCell(OcclusionGridCell ogc) {
		occlusionGridCells.add(ogc);
	}
	
	public void removeOcclusionGridCell(OcclusionGridCell ogc) {
		occlusionGridCells.remove(ogc);
	}
	
	public void clearOcclusionGridCells() {
		occlusionGridCells.clear();
	}
	
	public void setDesiredParallel(boolean b) {
		desiredParallel = b;
	}
	
	public void incrementWeight() {
		weight++;
	}

	public Movable getStart() {
		return m1;
	}
	
	public Movable getEnd() {
		return m2;
	}
	
	public int getStationCount() {
		return stations;
	}
	
	public boolean isDesiredParallel() {
		return desiredParallel;
	}
	
	public float getOctilinearity() {
		return octilinearity;
	}
	
	public float getEdgeLength() {
		return edgeLength;
	}
	
	public ArrayList<OcclusionGridCell> getOcclusionGridCells() {
		return occlusionGridCells;
	}
}
