package dan.schemasketch.main;

import dan.schemasketch.enums.ObjectType;

public abstract class Recogniser {
	
	
	public static ObjectType recogniseThis(MyPath p) {
		float length = p.getDirectLength();
		float straightness = p.getStraightness();
		
		// A long stroke is either a straight line or unrecognised, never a short shape. For short
		// strokes the order of the checks decides ties.
		if (length > 25f) {
			if (straightness > 0.9f) return ObjectType.LINE;
		} else if (p.getActualLength() > 2) {
			if (straightness > 0.5f) return ObjectType.STATION;
			else if (p.getSharpBendCount() >= 1f) return ObjectType.BEND;
			else if (p.calcAvgR() > 10f) return ObjectType.JUNCTION;	
				
		}
		
		return ObjectType.UNRECOGNISED;
	}
}
