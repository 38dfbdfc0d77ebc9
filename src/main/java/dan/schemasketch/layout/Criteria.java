package dan.schemasketch.layout;

import dan.schemasketch.diagram.Label;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Triple;
import dan.schemasketch.misc.Vector;

import java.util.ArrayList;
import java.util.Collections;

public abstract class Criteria {

	public static float parallels = 0;
	public static float balance = 0;
	public static float edgeCrossingsAndOcclusions = 0;
	
	/**
	 * Absolute differences fold every edge into 0..90 degrees, so the edge's direction does not
	 * matter before comparing with Functions.closest.
	 */
	public static float octilinearity(Edge e) {
		float dx = Math.abs(e.getStart().getCenter().x - e.getEnd().getCenter().x);
		float dy = Math.abs(e.getStart().getCenter().y - e.getEnd().getCenter().y);
		float edgeAngle = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
		
		float diff = edgeAngle - Functions.closest(edgeAngle, LayoutVars.ANGULAR_RESOLUTION);
		float error = (float) Math.pow(diff, 2);
		return error;
	}
	
	public static float edgeLength(Edge e) {
		return (float) Math.pow(getTargetLength(e) - Functions.length(e), 2);
	}
 	
	/**
	 * Only lines on which n has exactly two neighbours count, so a line ending at n adds nothing.
	 * Each such pair adds the squared angle between the in and out directions.
	 */
	public static float lineStraightnessThroughNode(Movable n) {
		ArrayList<Triple<Movable, Movable, Movable>> tocheck = new ArrayList<Triple<Movable, Movable, Movable>>();
		
		for (Line l : n.getLines()) {
			ArrayList<OnLine> neighbours = l.getNeighbours((OnLine) n, true, true);
			if (neighbours.size() == 2)
				tocheck.add(new Triple<Movable, Movable, Movable>((Movable) neighbours.get(0), n, (Movable) neighbours.get(1)));
		}
		
		float total = 0;
		
		for (Triple<Movable, Movable, Movable> inout : tocheck) {
			Vector v1 = (new Vector((inout.first).getCenter(), (inout.second).getCenter())).getUnitVector(); // Vector from in->center
			Vector v2 = (new Vector((inout.second).getCenter(), (inout.third).getCenter())).getUnitVector(); // Vector from center->out
			
			// Now compare the unit vectors.
			total += Math.pow(Functions.getAngle(v1, v2), 2);
		}		
		
		return total;
	}
	
	/**
	 * Nodes with two or fewer neighbours score 0.
	 */
	public static float symmetry(Movable m) {
		if (Schematic.getNeighbours((OnLine) m, true, false).size() > 2)
			return Criteria.calcSymmetry(m);
		else
			return 0f;
	}
	
	public static void parallels() {	
		ArrayList<Pair<Movable, Movable>> parEdges = Schematic.getDesiredParallels();	
		float[] angles = new float[parEdges.size()];
		
		for (Pair<Movable, Movable> segment : parEdges) {
			float angle = (float) (Math.atan2(segment.first.getCenter().y - segment.second.getCenter().y, segment.first.getCenter().x - segment.second.getCenter().x) * (180 / Math.PI));
			// Folding into [0, 180) makes both orderings of a segment agree; for example, -135
			// becomes 45 and 180 becomes 0.
			if (angle < 0)
				angle += 180;
			angle %= 180;
			angles[parEdges.indexOf(segment)] = angle;
		}
		
		float refAngle = Functions.closest(Functions.average(angles), LayoutVars.ANGULAR_RESOLUTION);
		float total = 0;
		
		for (int i = 0; i < angles.length; i++)
			total += Math.pow(refAngle - angles[i], 2);		
				
		// Stored in a static field and summed by getGlobalCriteriaSum.
		parallels = LayoutVars.PARALLEL * total;
	}
	
	public static void balance(Subgraph sg) {
		balance = BalanceGrid.update(sg) * LayoutVars.BALANCE;
	}
	
	public static void edgeCrossingsAndOcclusions(Subgraph sg) {
		edgeCrossingsAndOcclusions = OcclusionGrid.update(sg);
	}
	
 	private static float calcSymmetry(Movable m) {
		/* Take a given movable and calculate the neighbouring stations.
		 * Assuming that they are symmetrical in each direction, each neighbour should lie 360 / n apart from each other, where n is the number of neighbours.
		 * Since a movable usually represents a junction, calculate the difference between angles of neighbours to see if this is true.
		 * Return the sum of squared errors. */
		
		ArrayList<OnLine> neighbors = Schematic.getNeighbours((OnLine) m, true, false);
		ArrayList<Float> angles = new ArrayList<Float>();
		
		/* Each neighbour is described by its clockwise bearing from N, from 0 to 360 degrees.
		 * This is to make it easy to compare adjacent movables */
		
		for (int i = 0; i < neighbors.size(); i++) {
			Movable m_i = (Movable) neighbors.get(i);
			
			// Screen y grows downward, hence m.y - m_i.y. A neighbour above gives 90, becoming 0;
			// right gives 0, becoming 90; below gives -90, becoming 180; left gives 180, becoming
			// 270.
			float angleT = (float) ((Math.atan2(m.getCenter().y - m_i.getCenter().y, m_i.getCenter().x - m.getCenter().x)) * (180 / Math.PI));
			angleT -= 90;
			// Now the angle is in degrees from N, where -ve is E, and +ve is W.
			
			if (angleT < 0)
				angleT *= -1;
			else if (angleT > 0)
				angleT = 180 - angleT + 180;
			// Now 0 is N, 90 is E, 180 is S and 270 is W
			
			angles.add(angleT);
		}
		
		// Now verify that the ideal difference between all neighbours is reached.
		Collections.sort(angles);
		Float[] sortedAngles = angles.toArray(new Float[angles.size()]);
		float desiredAngle = 360f / neighbors.size();
		float total = 0;
		
		for (int i = 0; i < sortedAngles.length - 1; i++) {
			float error = desiredAngle - (sortedAngles[i+1] - sortedAngles[i]);
			total += Math.pow(error, 2);
		}
		
		// Remember to add value from last to first.
		float error = desiredAngle - ((360 + sortedAngles[0]) - sortedAngles[sortedAngles.length-1]);
		total += Math.pow(error, 2);
		
		return total;
	} 
 	
 	public static float getTargetLength(Edge e) {
 		Movable a = e.getStart();
 		Movable b = e.getEnd();
 		
 		boolean isDiagonal;
 		
 		// An edge is diagonal only if both offsets exceed 2.5, so small jitter still counts as
 		// straight.
 		if (Math.abs(a.getCenter().x - b.getCenter().x) > 2.5f && Math.abs(a.getCenter().y - b.getCenter().y) > 2.5f) 		
 			isDiagonal = true;
 		else 
 			isDiagonal = false;
 		
 			
 		// Example: 3 stations give (3*2+2)*5 = 40, or about 56.6 when diagonal.
 		float length = ((e.getStationCount() * 2) + 2);
 		
 		if (isDiagonal)
 			return (float) (length * 5f * Math.sqrt(2));
 		else 
 			return length * 5f;
 	} 
 	
 	public static float getGlobalCriteriaSum() {
 		return parallels + balance + edgeCrossingsAndOcclusions;
 	}
 	
 	/**
 	 * Clearing the grids sets their bounds to null, so the next update recounts every item.
 	 */
 	public static void resetGlobal() {
 		parallels = 0;
 		BalanceGrid.clear();
 		balance = 0;
 		OcclusionGrid.clear();
 		edgeCrossingsAndOcclusions = 0;
 	}
 	
 	/**
 	 * Each neighbour with non-empty label text adds 1 for a different position and 1 for a
 	 * different direction.
 	 */
 	public static int labelConsistency(LabelObject l) {
 		int total = 0;
 		
 		ArrayList<OnLine> neighbours = Schematic.getNeighbours((OnLine) l, false, false);
 		
 		for (OnLine ol : neighbours) {
 			if (ol instanceof LabelObject) {
 				Label l2 = ((LabelObject) ol).getLabel();
 				
 				if (l2.getText().equals("")) // Empty labels don't count
 					;
 				else {
 					if (l2.getPosition() != l.getLabel().getPosition())
 						total++;
 					if (l2.getDirection() != l.getLabel().getDirection())
 						total++;
 				}
 			}
 		}
 		
 		return total;
 	}
 	
}
