/*
 * Contract for diagram objects that can be moved to a point and expose their lines and center.
 * They also report layout criteria such as symmetry and line straightness, and carry a settable
 * periphery-movable flag.
 */
package dan.schemasketch.interfaces;

import dan.schemasketch.diagram.Line;
import dan.schemasketch.misc.Point;

import java.util.ArrayList;

public interface Movable {

	
	public abstract ArrayList<Line> getLines();

	public abstract void move(Point p);
	
	public abstract float getCriteriaSum();
	
	public abstract void calcCriteria();
	
	boolean isTerminationNode();
	
	boolean isPassthroughNode();
	
	public float getSymmetry();
	
	public float getLineStraightness();
	
	public float getLineStraightnessPeriphery();

	public abstract boolean isPeripheryMovable();

	public abstract void setPeripheryMovable(boolean peripheryMovable);

	public abstract Point getCenter();

}
