/*
 * Classifies a finished stroke: a long, straight one is a line, and a short one longer than
 * MIN_LENGTH is a station if straight, a bend if sharply bent, or a junction if round enough;
 * anything else is unrecognised.
 */
package dan.schemasketch.main;

import dan.schemasketch.enums.ObjectType;

public abstract class Recogniser {
	
	
	public static ObjectType recogniseThis(MyPath p) {
		float length = p.getDirectLength();
		float straightness = p.getStraightness();
		
		if (length > Global.EDGE_MIN_LENGTH) {
			if (straightness > Global.MIN_EDGE_STRAIGHTNESS) return ObjectType.LINE;
		} else if (p.getActualLength() > Global.MIN_LENGTH) {
			if (straightness > Global.MIN_STATION_STRAIGHTNESS) return ObjectType.STATION;
			else if (p.getSharpBendCount() >= 1f) return ObjectType.BEND;
			else if (p.calcAvgR() > Global.MIN_RADIUS) return ObjectType.JUNCTION;	
				
		}
		
		return ObjectType.UNRECOGNISED;
	}
}
