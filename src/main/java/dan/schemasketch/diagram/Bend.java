/*
 * Models a bend point on a schematic line. Each instance registers itself with Schematic when it
 * is built. Its lines are not stored; they are found on demand by scanning Schematic's lines.
 * passthroughAngle and the node tests read the neighbours on those lines. calcCriteria caches
 * weighted layout scores that getCriteriaSum totals, so it must run before the sum means anything.
 */
package dan.schemasketch.diagram;

import android.graphics.Canvas;

import dan.schemasketch.enums.ObjectType;
import dan.schemasketch.functionality.BendFunctions;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.layout.Criteria;
import dan.schemasketch.layout.LayoutVars;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.MyPath;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Vector;

import java.util.ArrayList;

public class Bend extends SchemaObject implements Movable, OnLine {
	
	// free variables
	private Point center;
	
	// internal state
	private boolean isPeriphery = false;
	
	// criteria stuff
	private float lineStraightness = 0f;
	private float lineStraightnessPeriphery = 0f;
	private float symmetry = 0f;
	
	Point originalPosition = null;
	
	/**
	 * setup reads the inherited path, so it runs only after super(path) has received the stroke.
	 */
	public Bend(MyPath path) {
		super(path);
		Schematic.add(this);
		setup();
	}
	
	public Bend(Point center) {
		super(null);
		this.center = center;
		Schematic.add(this);
	}
	
	public Bend(String ID, Point center) {
		super(null);
		this.saveID = ID;
		this.center = center;
		Schematic.add(this);
	}
	
	private void setup() {
		// The centre is the mean of the stroke's x and y values, and then BendFunctions.snap is
		// given the bend.
		center = new Point(path.avgX(), path.avgY());
		BendFunctions.snap(this);
	}
	
	/**
	 * Each call scans every schematic line, so the result always reflects current line membership.
	 */
	public ArrayList<Line> getLines() {
		ArrayList<Line> lines = new ArrayList<Line>();
		for (Line l : Schematic.getLines()) {
			if (l.containsItem(this)) lines.add(l);
		}
		return lines;
	}
	
	@Override
	public boolean isPassthroughNode() {
		// a passthrough bend must not be the start or end of any of its lines
		ArrayList<Line> lines = getLines();
		// A bend on no lines is not passthrough, and neighbors.get(0) is not reached on an empty list.
		if (lines.isEmpty()) return false;
		for (Line l : lines) {
			if (l.getStart() == this || l.getEnd() == this) return false;
		}
		
		// and every line must have the same two neighbours around it
		ArrayList<Pair<Movable, Movable>> neighbors = new ArrayList<Pair<Movable, Movable>>();
		for (Line l : lines) {
			ArrayList<OnLine> n = l.getNeighbours(this, true, true);
			neighbors.add(new Pair<Movable, Movable>((Movable)n.get(0), (Movable)n.get(1)));
		}
		// Every later pair must hold the first pair's two objects in either order. If the first
		// line gives (X,Y), then (Y,X) continues but (X,Z) returns false.
		Movable n1 = neighbors.get(0).first; Movable n2 = neighbors.get(0).second;
		for (int i=1; i<neighbors.size(); i++) {
			Movable ni1 = neighbors.get(i).first; Movable ni2 = neighbors.get(i).second;
			if ((ni1 == n1 || ni1 == n2) && (ni2 == n1 || ni2 == n2)) continue;
			else return false;
		}
		return true;
	}
	
	public float passthroughAngle() {
		// Only the first two neighbours are used, as the nodes before and after this bend.
		ArrayList<OnLine> neighbors = Schematic.getNeighbours(this, true, true);
		Movable before = (Movable) neighbors.get(0);
		Movable after = (Movable) neighbors.get(1);
		// Both vectors are unit length and point along the direction of travel, so three collinear
		// points in order give equal vectors.
		Vector v1 = new Vector(before.getCenter(), getCenter()).getUnitVector();
		Vector v2 = new Vector(getCenter(), after.getCenter()).getUnitVector();
		return Functions.getAngle(v1, v2);
	}
	
	@Override
	public boolean isTerminationNode() {
		// if all lines touching this bend are endpoints, this is a termination bend
		boolean termination = true;
		for (Line l : getLines()) {
			if (l.getStart() == this || l.getEnd() == this) continue;
			else {
				termination = false;
				break;
			}
		}
		return termination;
	}
	
	/**
	 * One straightness value is weighted by LINE_STRAIGHT, and for periphery bends also by
	 * LINE_STRAIGHT_PERIPHERY.
	 */
	public void calcCriteria() {
		float lstn = Criteria.lineStraightnessThroughNode(this);
		lineStraightness = LayoutVars.LINE_STRAIGHT * lstn;
		if (isPeriphery) lineStraightnessPeriphery = LayoutVars.LINE_STRAIGHT_PERIPHERY * lstn;
		symmetry = LayoutVars.SYMMETRY * Criteria.symmetry(this);
	}
	
	public float getCriteriaSum() {
		return lineStraightness + lineStraightnessPeriphery + symmetry;
	}
	
	public void move(Point p) {
		center = p;
	}
	
	public void draw(Canvas c) {
		c.drawCircle(center.x, center.y, Global.BEND_POINT_SIZE, Pen.BEND);
	}
	
	public ObjectType getType() {
		return ObjectType.BEND;
	}
	
	public Point getCenter() { return center; }
	public boolean isPeripheryMovable() { return isPeriphery; }
	
	public float getLineStraightness() { return lineStraightness; }
	public float getLineStraightnessPeriphery() { return lineStraightnessPeriphery; }
	public void setPeripheryMovable(boolean yesno) { isPeriphery = yesno; }
	public float getSymmetry() { return symmetry; }
	
	@Override
	public String toSaveString() {
		return "bend,"+this.getID()+","+center.x+","+center.y;
	}

	@Override
	public void setOriginalPosition() {
		// The coordinates are copied, so the snapshot never shares the Point object that center
		// refers to.
		originalPosition = new Point(center.x, center.y);
	}

	@Override
	public Point getOriginalPosition() {
		return originalPosition;
	}
	
}
