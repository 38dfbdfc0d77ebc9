/*
 * Draws one stretch between two Movables that several Lines share, as side-by-side strokes. draw
 * and toSvgString sort the lines with Line.compareTo, then shift each one perpendicular to the
 * m1-to-m2 direction, spread evenly about the centre line.
 */
package dan.schemasketch.diagram;

import android.graphics.Canvas;

import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.main.Global;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Vector;

import java.util.ArrayList;
import java.util.Collections;

public class Parallel
{
	private ArrayList<Line> lines = new ArrayList<Line>();
	
	public Movable m1;
	public Movable m2;
	
	public Parallel(Movable m1, Movable m2, ArrayList<Line> lines)
	{
		this.m1 = m1;
		this.m2 = m2;
		this.lines = lines;
	}
	
	/**
	 * Takes a Parallel, so it overloads rather than overrides Object.equals; the endpoints match
	 * in either order.
	 */
	public boolean equals(Parallel p)
	{
		return (m1 == p.m1 && m2 == p.m2) || (m1 == p.m2 && m2 == p.m1);
	}
	
	public void draw(Canvas c)
	{
		// Collections.sort is stable, so lines with equal colour sums keep their list order.
		Collections.sort(lines);
		// Each offset is (index - middle) times LINE_WIDTH: three lines give -W, 0 and +W, and two
		// give -W/2 and +W/2.
		float middle = (float) ((lines.size()-1)/2D);
		for(Line l : lines)
		{
			float offset = (lines.indexOf(l)-middle)*Global.LINE_WIDTH;
			drawShift(l, offset, c);
		}
	}
	public void addLine(Line l)
	{
		// Skips a line that is already present.
		if(!lines.contains(l))
			lines.add(l);
	}
	
	public ArrayList<Line> getLines()
	{
		return lines;
	}
	private void drawShift(Line l, float offset, Canvas c)
	{
		// Turning the unit direction (i, j) a quarter turn gives the normal (-j, i); both ends
		// move by the same amount, so the shifted stroke stays parallel.
		Vector v = new Vector(m1.getCenter(), m2.getCenter()).getUnitVector();
		
		final float m1dx = -v.j * offset;
		final float m1dy = v.i * offset;
		final float m2dx = -v.j * offset;
		final float m2dy = v.i * offset;
		
		Pen.setColor(Pen.LINE, l.getColour());
		c.drawLine(m1.getCenter().x + m1dx, m1.getCenter().y + m1dy, m2.getCenter().x + m2dx, m2.getCenter().y + m2dy, Pen.LINE);
	}
	
	public String toSvgString()
	{
		StringBuffer sb = new StringBuffer();
		
		Collections.sort(lines);
		// The same sorting and offset arithmetic as draw, written out as SVG.
		float middle = (float) ((lines.size()-1)/2D);
		for(Line l : lines)
		{
			float offset = (lines.indexOf(l)-middle)*Global.LINE_WIDTH;
			
			Vector v = new Vector(m1.getCenter(), m2.getCenter()).getUnitVector();
			
			final float m1dx = -v.j * offset;
			final float m1dy = v.i * offset;
			final float m2dx = -v.j * offset;
			final float m2dy = v.i * offset;
			
			sb.append("	<line fill='none' stroke='" + Functions.toHex(l.getColour()) + "' stroke-width='" + Global.LINE_WIDTH + "' stroke-linecap='round' " + "x1='" + (m1.getCenter().x + m1dx) + "' y1='" + (m1.getCenter().y + m1dy) + "' x2='" + (m2.getCenter().x + m2dx) + "' y2='" + (m2.getCenter().y + m2dy) + "'/>\n");
		}
		return sb.toString();
	}
}
