/*
 * Contract for objects placed along lines that can record and return an original position.
 */
package dan.schemasketch.interfaces;

import dan.schemasketch.diagram.Line;
import dan.schemasketch.misc.Point;

import java.util.ArrayList;

public interface OnLine {
	
	Point getCenter();
	
	ArrayList<Line> getLines();

	void setOriginalPosition();
	public Point getOriginalPosition();
	
}
