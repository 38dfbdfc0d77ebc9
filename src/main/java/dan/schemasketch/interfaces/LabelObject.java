/*
 * Contract for diagram objects exposing a center point, tags and a Label.
 */
package dan.schemasketch.interfaces;

import dan.schemasketch.diagram.Label;
import dan.schemasketch.misc.Point;

public interface LabelObject {
	public Point getCenter();
	
	public String[] getTags();
	
	public Label getLabel();
}
