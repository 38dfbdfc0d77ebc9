/*
 * Models a junction node. A visible junction draws as a filled, labelled circle; an inferred one
 * draws as a red outline only. Like a bend, it registers itself with Schematic and finds its lines
 * by scanning Schematic. It classifies itself as passthrough or termination from its neighbours,
 * and it caches weighted scores in calcCriteria for getCriteriaSum. It also owns a Label and a
 * list of occlusion grid cells that callers manage through add, remove and clear. It serialises to
 * the save format and to SVG.
 */
package dan.schemasketch.diagram;

import android.graphics.Canvas;

import dan.schemasketch.enums.Colour;
import dan.schemasketch.enums.ObjectType;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.functionality.JunctionFunctions;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.layout.Criteria;
import dan.schemasketch.layout.LayoutVars;
import dan.schemasketch.layout.OcclusionGridCell;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.MyPath;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Vector;

import java.util.ArrayList;

public class Junction extends SchemaObject implements Movable, OnLine, LabelObject {
	
	// free variables
	private Point center;
	/**
	 * Each junction owns one Label that holds a reference back to it; draw, getTags and
	 * toSaveString all read it.
	 */
	private Label label = new Label(this);
	private boolean visible = true;
	
	// internal state
	private boolean isPeriphery = false;
	private float lineStraightness = 0f;
	private float lineStraightnessThroughThis = 0f;
	private float lineStraightnessPeriphery = 0f;
	private float symmetry = 0f;
	/**
	 * Callers fill this list, and the getter returns this same live list.
	 */
	private ArrayList<OcclusionGridCell> occlusionGridCells = new ArrayList<OcclusionGridCell>();
	
	Point originalPosition = null;
	

	/**
	 * setup averages the stroke's points into the centre and then hands the junction to
	 * JunctionFunctions.snap.
	 */
	public Junction(MyPath path) {
		super(path);
		Schematic.add(this);
		setup();
	}
	
	public Junction(Point center, boolean visible) {
		super(null);
		this.center = center;
		this.visible = visible;
		Schematic.add(this);
	}
	
	public Junction(String ID, Point center, boolean visible) {
		super(null);
		this.saveID = ID;
		this.center = center;
		this.visible = visible;
		Schematic.add(this);
	}
	
	private void setup() {
		center = new Point(path.avgX(), path.avgY());
		JunctionFunctions.snap(this);
	}
	
	public ArrayList<Line> getLines() {
		ArrayList<Line> connections = new ArrayList<Line>();
		for (Line l : Schematic.getLines()) {
			if (l.containsItem(this)) connections.add(l);
		}
		return connections;
	}
	
	@Override
	public boolean isPassthroughNode() {
		// a passthrough junction must not be the start or end of any of its lines
		ArrayList<Line> lines = getLines();
		// Returning here means neighbors.get(0) below is never read from an empty list.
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
		// Each other line's pair must match the first as an unordered pair. For example, (X,Y) and
		// then (Y,X) passes, while (X,Z) fails.
		Movable n1 = neighbors.get(0).first; Movable n2 = neighbors.get(0).second;
		for (int i=1; i<neighbors.size(); i++) {
			Movable ni1 = neighbors.get(i).first; Movable ni2 = neighbors.get(i).second;
			if ((ni1 == n1 || ni1 == n2) && (ni2 == n1 || ni2 == n2)) continue;
			else return false;
		}
		return true;
	}
	
	public float passthroughAngle() {
		ArrayList<OnLine> neighbors = Schematic.getNeighbours(this, true, true);
		Movable before = (Movable) neighbors.get(0);
		Movable after = (Movable) neighbors.get(1);
		// Only direction matters here, so the neighbours may be at any distance.
		Vector v1 = new Vector(before.getCenter(), getCenter()).getUnitVector();
		Vector v2 = new Vector(getCenter(), after.getCenter()).getUnitVector();
		return Functions.getAngle(v1, v2);
	}
	
	@Override
	public boolean isTerminationNode() {
		// if all lines touching this junction are endpoints, this is a termination junction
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
	
	public float getAvgRadius() {
		return path.calcAvgR();
	}
	
	/**
	 * The same lstn value feeds three terms, with LINE_STRAIGHT_JUNCTION weighted on top of
	 * LINE_STRAIGHT. The periphery term is recomputed only for periphery junctions.
	 */
	public void calcCriteria() {
		float lstn = Criteria.lineStraightnessThroughNode(this);
		lineStraightness = LayoutVars.LINE_STRAIGHT * lstn;
		lineStraightnessThroughThis = LayoutVars.LINE_STRAIGHT_JUNCTION * lstn;
		if (isPeriphery) lineStraightnessPeriphery = LayoutVars.LINE_STRAIGHT_PERIPHERY * lstn;
		symmetry = LayoutVars.SYMMETRY * Criteria.symmetry(this);
	}
	
	public float getCriteriaSum() {
		return lineStraightness + lineStraightnessThroughThis + lineStraightnessPeriphery + symmetry;
	}
	
	public void move(Point p) {
		center = p;
	}
	
	public void draw(Canvas c) {
		if (visible) {
			c.drawCircle(center.x, center.y, Global.JUNCTION_RADIUS, Pen.JUNCTION_FILL);
			c.drawCircle(center.x, center.y, Global.JUNCTION_RADIUS, Pen.JUNCTION_STROKE);
			
			label.draw(c);
			
		} else {
			// inferred junction => only draw small red dot in its place
			Pen.setColor(Pen.JUNCTION_STROKE, Colour.RED.getRGB());
			c.drawCircle(center.x, center.y, Global.JUNCTION_RADIUS, Pen.JUNCTION_STROKE);
			// The visible branch also uses Pen.JUNCTION_STROKE, so its colour is set back to black
			// after the red outline is drawn.
			Pen.setColor(Pen.JUNCTION_STROKE, Colour.BLACK.getRGB());
		}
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
	
	public ObjectType getType() {
		return ObjectType.JUNCTION;
	}
	public String[] getTags() {
		// An empty label gives null rather than an empty array. Otherwise each space-separated
		// word is a tag, so "North Gate" gives two tags.
		return label.getText().equals("") ? null : label.getText().split(" ");
	}
	public Point getCenter() { return center; }
	public Label getLabel() { return label; }
	public boolean isVisible() { return visible; }
	public boolean isPeripheryMovable() { return isPeriphery; }
	
	public float getLineStraightness() { return lineStraightness; }
	public float getLineStraightnessThroughThis() { return lineStraightnessThroughThis; }
	public float getLineStraightnessPeriphery() { return lineStraightnessPeriphery; }
	public float getSymmetry() { return symmetry; }
	
	public ArrayList<OcclusionGridCell> getOcclusionGridCells() { return occlusionGridCells; }
	
	public void setVisible(boolean visible) { this.visible = visible; }
	public void setPeripheryMovable(boolean yesno) { isPeriphery = yesno; }
	
	@Override
	public String toSaveString() {
		// Fields are written in this order: type tag, ID, x, y, visibility, then the label's text,
		// position and direction.
		return "junction,"+this.getID()+","+center.x+","+center.y+","+visible+","+label.getText()+","+label.getPosition()+","+label.getDirection();
	}
	
	public String toSvgString() {
		String s = "";
		// Writes one circle with a white fill and a black stroke whose width comes from the
		// current pen; the label and visibility are not exported.
		s += "\t<circle fill='#FFFFFF' stroke='#000000' stroke-width='"+Pen.JUNCTION_STROKE.getStrokeWidth()+"' stroke-miterlimit='10'"
				+" cx='"+center.x+"' cy='"+center.y+"' r='"+Global.JUNCTION_RADIUS+"'/>\n";
		return s;
	}
	

	@Override
	public void setOriginalPosition() {
		// move swaps in a new centre, so this copied snapshot keeps the position it had when
		// taken.
		originalPosition = new Point(center.x, center.y);
	}

	@Override
	public Point getOriginalPosition() {
		return originalPosition;
	}
	
}
