/*
 * Models one coloured route as an ordered list of OnLine items, where Movable items are the drawn
 * nodes and Station items sit between them. The constructors that take a colour register the line
 * with Schematic, and the path constructor also runs LineFunctions.snap. A looping line stores its
 * first item again at the end, so its start and end are the same object, and isLooping,
 * getDistance and getNeighbours rely on that. draw and toSvgString render only segments between
 * consecutive Movables that Schematic.isParallel does not claim. toSaveString writes the colour
 * and the item IDs in list order.
 */
package dan.schemasketch.diagram;

import android.graphics.Canvas;
import android.util.Log;

import dan.schemasketch.enums.ObjectType;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.functionality.LineFunctions;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.MyPath;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;

import java.util.ArrayList;
import java.util.Collections;

public class Line extends SchemaObject implements Comparable<Line>
{
	/**
	 * Read as indexes 0 to 2 by compareTo, sameColourAs and toSaveString; it stays null after the
	 * no-arg constructor, and those methods then throw NullPointerException.
	 */
	private int[] colour = null;
	/**
	 * Items in route order; getOnline hands out this same list, so callers change it directly.
	 */
	private ArrayList<OnLine> inline;
	
		// SETUP METHODS
	public Line()
	{
		// Not registered with Schematic and not snapped, unlike the other two constructors.
		super(null);
		inline = new ArrayList<OnLine>();
	}
	
	public Line(MyPath path, int[] colour)
	{
		super(path);
		
		this.colour = colour;
		inline = new ArrayList<OnLine>();
		Schematic.add(this);
		// Runs last, so snap receives a line that is already registered and has an empty item
		// list.
		setup();
	}
	
	public Line(int[] colour, ArrayList<OnLine> inline)
	{
		super(null);
		this.colour = colour;
		this.inline = inline;
		// Keeps the given list as is and does not snap.
		Schematic.add(this);
	}
	
	private void setup()
	{
		LineFunctions.snap(this);
	}
	
		// ADD TO LINE
	public void addOnLineStart(OnLine in)
	{
		inline.add(0, in);
	}
	
	public void addOnLine(OnLine in)
	{
		inline.add(in);
	}
	
	public void addOnLineAt(int index, OnLine in)
	{
		inline.add(index, in);
	}
	
	public void addOnLineAfter(OnLine afterThis, OnLine in)
	{
		// When afterThis is absent, indexOf gives -1, so in goes to the front.
		inline.add(inline.indexOf(afterThis)+1, in);
	}
	
	public void addOnLineBefore(OnLine beforeThis, OnLine in)
	{
		// When beforeThis is absent, the index is -1 and add throws IndexOutOfBoundsException.
		inline.add(inline.indexOf(beforeThis), in);
	}
	
	public void addOnLineBetween(OnLine first, OnLine second, OnLine in)
	{
		int index1 = inline.indexOf(first);
		int index2 = inline.indexOf(second);
		// Orders the two indexes so the insert position is worked out from the lower one.
		if(index1 > index2)
		{
			int temp = index1;
			index1 = index2;
			index2 = temp;
		}
		// If either item is absent, the list is left untouched.
		if(index1 > -1 && index2 > -1)
		{
			// Inserts just after the floor of the midpoint: indexes 2 and 3 give 2.5, which
			// becomes 2, so in lands at 3, between them.
			int avg = (int) ((index1 + index2)/2F) + 1;
			inline.add(avg, in);
		}
	}
	
	public void switchDirection()
	{
		// A loop stays closed because its first and last items are the same object.
		Collections.reverse(inline);
	}
	
	public void replace(OnLine m1, OnLine m2)
	{
		int index = inline.indexOf(m1);
		// Inserting first pushes m1 one place on, and remove then drops its first occurrence, so
		// m2 takes m1's place; an absent m1 makes add throw.
		inline.add(index, m2);
		inline.remove(m1);
	}
	
	// GETTERS
	public OnLine getOtherEnd(OnLine in)
	{
		// On a loop, start and end match, so passing that item returns the item itself.
		return getStart() == in ? getEnd() : (getEnd() == in ? getStart() : null);
	}
	
	public OnLine getStart()
	{
		OnLine out = null;
		// An empty list yields null instead of throwing.
		try{out = inline.get(0);}
		catch(IndexOutOfBoundsException e){}
		return out;
	}
	
	public OnLine getEnd()
	{
		OnLine out = null;
		try{out = inline.get(inline.size()-1);}
		catch(IndexOutOfBoundsException e){}
		return out;
	}
	
	/**
	 * Measures the gap between list indexes, counted either among Movables only or among all
	 * items. It returns -1 when either item is missing, or when a Station is given with
	 * ignoreStations set. On a loop the closing item sits at index 0 and at the last index, but
	 * indexOf always finds 0. So when one item is at 0, the gap to the last index is also passed
	 * to Functions.min. Example: for Movables A,B,C,D,A with A and D, it takes min(3, |3-4|) = 1.
	 */
	public int getDistance(OnLine in1, OnLine in2, boolean ignoreStations)
	{
		int dist = 0;
		
		if(ignoreStations)
		{
			if(!(in1 instanceof Station || in2 instanceof Station))
			{
				ArrayList<Movable> justMovables = getMovables();
				
				int n1_index = justMovables.indexOf(in1);
				int n2_index = justMovables.indexOf(in2);
				
				if(n1_index != -1 && n2_index != -1)
				{
					if(isLooping())
					{
						if(n1_index == 0)
							return (int) Functions.min(Math.abs(n2_index-n1_index), Math.abs(n2_index-(justMovables.size()-1)));
						else if(n2_index == 0)
							return (int) Functions.min(Math.abs(n2_index-n1_index), Math.abs(n1_index-(justMovables.size()-1)));
					}
					
					dist = Math.abs(n2_index-n1_index);
				}
				else dist = -1;
			}
			else
			{
				Log.d("test", "A station was passed into getDistance(...) with ignoreStations == true");
				dist = -1;
			}
		}
		else
		{
			// The same index arithmetic as above, but over the full list including Stations.
			int n1_index = inline.indexOf(in1);
			int n2_index = inline.indexOf(in2);
			
			if(n1_index != -1 && n2_index != -1)
			{
				if(isLooping())
				{
					if(n1_index == 0)
						return (int) Functions.min(Math.abs(n2_index-n1_index), Math.abs(n2_index-(inline.size()-1)));
					else if(n2_index == 0)
						return (int) Functions.min(Math.abs(n2_index-n1_index), Math.abs(n1_index-(inline.size()-1)));
				}
				
				dist = Math.abs(n2_index-n1_index);
			}
			else dist = -1;
		}
		
		return dist;
	}
	
	/**
	 * Collects the items next to in: with ignoreStations, the nearest Movable on each side;
	 * otherwise, the item directly beside it. A Station is looked up only on this line. Any other
	 * item is looked up on every line from in.getLines(), or only on this line when
	 * ignoreotherlines is set, so the result may hold more than two items or repeats.
	 */
	public ArrayList<OnLine> getNeighbours(OnLine in, boolean ignoreStations, boolean ignoreotherlines)
	{
		ArrayList<OnLine> neighbours = new ArrayList<OnLine>();
		
		if(ignoreStations)
		{
			if(in instanceof Station)
			{
				int index = inline.indexOf(in);
				
				// Walks back past Stations until it finds a Movable or reaches the start; if it
				// finds none, it adds nothing.
				int i = index-1;
				while(i >= 0)
				{
					if(inline.get(i) instanceof Movable)
					{
						neighbours.add(inline.get(i));
						break;
					}
					i--;
				}
				
				i = index+1;
				while(i < inline.size())
				{
					if(inline.get(i) instanceof Movable)
					{
						neighbours.add(inline.get(i));
						break;
					}
					i++;
				}
			}
			else
			{
				for(Line l : in.getLines())
				{
					if(!ignoreotherlines || l == this)
					{
						ArrayList<OnLine> objects = l.getOnline();
						
						int index = objects.indexOf(in);
						
						if(l.isLooping())
						{
							// Steps forward with wrap-around until it finds a Movable.
							int i = (index + 1) % objects.size();
							while(!(objects.get(i) instanceof Movable))
								i = (i + 1) % objects.size();
							neighbours.add(objects.get(i));
							
							// At index 0 the previous slot is the duplicate closing item, so the
							// search starts two back: in A,B,C,D,A, i = -2 becomes 5-2 = 3, giving
							// D.
							i = index == 0 ? index-2 : index-1;
							if(i < 0)
								i = objects.size() + i;
							i = i % objects.size();
							
							while(!(objects.get(i) instanceof Movable))
								i = (i - 1) % objects.size();
							neighbours.add(objects.get(i));
						}
						else
						{
							int i = index-1;
							while(i >= 0)
							{
								if(objects.get(i) instanceof Movable)
								{
									neighbours.add(objects.get(i));
									break;
								}
								i--;
							}
							
							i = index+1;
							while(i < objects.size())
							{
								if(objects.get(i) instanceof Movable)
								{
									neighbours.add(objects.get(i));
									break;
								}
								i++;
							}
						}
					}
				}
			}
		}
		else if(in instanceof Station)
		{
			int index = inline.indexOf(in);
			// Takes the items directly on either side, so the Station must not be the first or
			// last item.
			neighbours.add(inline.get(index-1));
			neighbours.add(inline.get(index+1));
		}
		else
		{
			for(Line l : in.getLines())
			{
				if(!ignoreotherlines || l == this)
				{
					ArrayList<OnLine> objects = l.getOnline();
					
					int index = objects.indexOf(in);
					
					if(l.isLooping())
					{
						int i = (index + 1) % objects.size();
						neighbours.add(objects.get(i));
						
						// The same skip over the closing duplicate as in the branch above.
						i = index == 0 ? index-2 : index-1;
						if(i < 0)
							i = objects.size() + i;
						neighbours.add(objects.get(i % objects.size()));
					}
					else
					{
						// The ends of an open line have only one neighbour each.
						if(index == 0)
							neighbours.add(objects.get(index+1));
						else if(index == objects.size()-1)
							neighbours.add(objects.get(index-1));
						else
						{
							neighbours.add(objects.get(index-1));
							neighbours.add(objects.get(index+1));
						}
					}
				}
			}
		}
		
		return neighbours;
	}
	
	public boolean isLooping()
	{
		// Compares identity; an empty list (null == null) or a single item also counts as looping.
		return getStart() == getEnd();
	}
	
	public ArrayList<Pair<OnLine, OnLine>> getAllSegments()
	{
		ArrayList<Pair<OnLine, OnLine>> pairs = new ArrayList<Pair<OnLine, OnLine>>();
		
		// n items give n-1 consecutive pairs; an empty list gives none.
		for(int i = 0; i < inline.size()-1; i++)
			pairs.add(new Pair<OnLine, OnLine>(inline.get(i), inline.get(i+1)));
		
		return pairs;
	}
	
	public ArrayList<Pair<Movable, Movable>> getDrawableSegments()
	{
		ArrayList<Pair<Movable, Movable>> pairs = new ArrayList<Pair<Movable, Movable>>();
		
		ArrayList<Movable> justMovables = new ArrayList<Movable>();
		// Stations are dropped first, so each pair joins two Movables that may have Stations
		// between them.
		for(OnLine in : inline)
			if(in instanceof Movable)
				justMovables.add((Movable) in);
		
		for(int i = 0; i < justMovables.size()-1; i++)
			pairs.add(new Pair<Movable, Movable>(justMovables.get(i), justMovables.get(i+1)));
		
		return pairs;
	}
	
	public ArrayList<Movable> getMovables()
	{
		ArrayList<Movable> justMovables = new ArrayList<Movable>();
		for(OnLine o : inline)
			if(o instanceof Movable)
				justMovables.add((Movable) o);
		return justMovables;
	}
	
	public ArrayList<Station> getStations()
	{
		ArrayList<Station> stations = new ArrayList<Station>();
		for(OnLine on : inline)
			if(on instanceof Station)
				stations.add((Station) on);
		return stations;
	}
	
	/**
	 * Places a Station by linear interpolation between the nearest Movables before and after it,
	 * spaced by list index. Example: before at index 2 at (0,0), after at index 6 at (40,0),
	 * station at index 3: dx = (0-40)/4 = -10, so x = 0 - (-10)*1 = 10. A Movable is needed on
	 * both sides, or neighbours.get(1) throws. An absent station returns null.
	 */
	public Point getStationCenter(Station s)
	{
		if(!inline.contains(s))
			return null;
		
		else
		{
			ArrayList<OnLine> neighbours = getNeighbours(s, true, false);
			
			final OnLine before = neighbours.get(0);
			final OnLine after = neighbours.get(1);
			
			int index_s = inline.indexOf(s);
			int index_b = inline.indexOf(before);
			int index_a = inline.indexOf(after);
			
			float segments = (float) (index_a-index_b);
			float dx = (before.getCenter().x-after.getCenter().x) / segments;
			float dy = (before.getCenter().y-after.getCenter().y) / segments;
			
			float segmentstostation = (float) (index_s-index_b);
			
			return new Point(before.getCenter().x - dx * segmentstostation, before.getCenter().y - dy * segmentstostation);
		}
	}
	
		// WHETHER IT CONTAINS
	public boolean containsItem(OnLine object)
	{
		return inline.contains(object);
	}
	
		// MODIFY METHODS
	public boolean remove(OnLine in)
	{
		return inline.remove(in);
	}
	
		// OTHER METHODS
	public int countNP()
	{
		int i = 0;
		// Counts Movables whose isPassthroughNode is false; Stations are never counted.
		for(OnLine on : inline)
			if(on instanceof Movable)
				if(!((Movable)on).isPassthroughNode())
					i++;
		
		return i;
	}
	
		// REQUIRED METHODS
	public void draw(Canvas c)
	{
		Pen.setColor(Pen.LINE, colour);
		for(Pair<Movable, Movable> segment : getDrawableSegments())
			if(Schematic.isParallel(segment.first, segment.second) == null)
				c.drawLine(segment.first.getCenter().x, segment.first.getCenter().y, segment.second.getCenter().x, segment.second.getCenter().y, Pen.LINE);
	}
	
		// COMPARISON METHODS
	public int compareTo(Line another)
	{
		// Orders by the sum of the three components, so different colours with equal sums, such as
		// (255,0,0) and (0,0,255), compare as 0.
		int c = colour[0]+colour[1]+colour[2];
		int c2 = another.getColour()[0]+another.getColour()[1]+another.getColour()[2];
		
		return c > c2 ? 1 : (c < c2 ? -1 : 0);
	}
	
	public boolean sameColourAs(Line l2)
	{
		// Compares only the first three components.
		return colour[0] == l2.getColour()[0] && colour[1] == l2.getColour()[1] && colour[2] == l2.getColour()[2];
	}

	@Override
	public ObjectType getType()
	{
		return ObjectType.LINE;
	}
	
	// GET METHODS
	public ArrayList<OnLine> getOnline()
	{
		// Returns the live list, not a copy.
		return inline;
	}
	
	public int[] getColour()
	{
		return colour;
	}
	
	// MISCELLANEOUS METHODS
	public String toSaveString()
	{
		String inlines = "";
		for(OnLine ob : inline)
			inlines += "," + ((SchemaObject) ob).getID();
		// The format is line,r~g~b followed by one comma-separated ID per item.
		return "line," + colour[0] + "~" + colour[1] + "~" + colour[2] + inlines;
	}
	
	public String toSvgString()
	{
		StringBuffer sb = new StringBuffer();
		for(Pair<Movable, Movable> segment : getDrawableSegments())
			if(Schematic.isParallel(segment.first, segment.second) == null)
				sb.append("	<line fill='none' stroke='" + Functions.toHex(colour) + "' stroke-width='" + Global.LINE_WIDTH + "' stroke-linecap='round' " + "x1='" + segment.first.getCenter().x + "' y1='" + segment.first.getCenter().y + "' x2='" + segment.second.getCenter().x + "' y2='" + segment.second.getCenter().y + "'/>\n");
		return sb.toString();
	}
}
