/*
 * Records the centre-to-centre distance, taken at the time of the call, for each pair of label
 * objects that share no line, and keeps these in a static list shared by the whole class.
 * createDistancePairList rebuilds the list and uses shareLine to skip pairs on a common line.
 */
package dan.schemasketch.layout;

import android.util.Log;

import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.misc.Triple;

import java.util.ArrayList;

public  abstract class TopologicalDistortion {
	
	// STATICS
	
	private static ArrayList<Triple<LabelObject,LabelObject,Float> > originalDistances = new ArrayList<Triple<LabelObject,LabelObject,Float> >();
	
	
	// METHODS
	public static void createDistancePairList()
	{
		// Clearing first makes a repeated call replace the pairs rather than append to them.
		originalDistances.clear();
		
		// load up array of all label objects
		LabelObject[] allNodes = Schematic.getAllLabelObjects().toArray(new LabelObject[Schematic.getAllLabelObjects().size()]);
	
		// k < i visits each unordered pair once, so 4 objects give 6 pairs and no object is paired
		// with itself.
		for(int i =1; i < allNodes.length; i++)
			for(int k =0; k < i; k++)
			{
				if(!shareLine(allNodes[i], allNodes[k]))
					originalDistances.add(new  Triple<LabelObject,LabelObject,Float>(allNodes[i], allNodes[k], Functions.dist(allNodes[i].getCenter(), allNodes[k].getCenter()) ));
			}
	
		Log.d("test", originalDistances.size() + " topological pairs found.");
	}
	
	
	// returns true if the nodes n1, n2 share a line.
	private static boolean shareLine(LabelObject n1, LabelObject n2)
	{
		// The casts require every label object to implement OnLine.
		ArrayList<Line> n1Lines = ((OnLine) n1).getLines();
		ArrayList<Line> n2Lines = ((OnLine) n2).getLines();
	
		for(Line mLine: n1Lines)
		{			
			// The first line found in both lists ends the search.
			if(n2Lines.contains(mLine))
				return true;
		}
		
		return false;
	}
	
	// the measure is not computed; always returns 0.
	public static float calculateCriteraValue()
	{
		return 0;
	}
		
	
	
	
}
