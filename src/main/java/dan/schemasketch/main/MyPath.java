/*
 * Records one drawn stroke as an ordered list of points, each stamped with the time it was added.
 * It provides measurements that classify the stroke: direct and traced length, straightness, sharp
 * bend count, centroid and mean radius. It can also draw the stroke as connected segments.
 */
package dan.schemasketch.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import dan.schemasketch.functionality.Functions;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Vector;

import java.util.ArrayList;

public class MyPath{

	/**
	 * Kept in drawing order. The timestamp from addPoint is dropped by getPoints and getSegments.
	 */
	private ArrayList<Pair<Point, Long>> points;

	public MyPath(){
		points = new ArrayList<Pair<Point, Long>>();
	}

	public Point getFirstCoord(){return points.size()>0?points.get(0).first:null;}

	public Point getLastCoord(){return points.size()>0?points.get(points.size()-1).first:null;}

	public ArrayList<Point> getPoints(){
		ArrayList<Point> justPoints = new ArrayList<Point>();
		for(Pair<Point, Long> pair : points){
			justPoints.add(pair.first);
		}
		return justPoints;
	}

	/**
	 * Pairs neighbouring points, so n points give n - 1 segments, and a path with fewer than two
	 * points gives an empty list.
	 */
	public ArrayList<Pair<Point, Point>> getSegments(){
		ArrayList<Pair<Point, Point>> pairs = new ArrayList<Pair<Point, Point>>();
		for(int i = 0; i < points.size()-1; i++){
			pairs.add(new Pair<Point, Point>(points.get(i).first, points.get(i+1).first));
		}
		return pairs;
	}

	/**
	 * Spans only the first and last points, so the parts of a curved stroke that bulge beyond its
	 * endpoints fall outside the box. The path must hold at least one point.
	 */
	public Rect getBoundingBox(){
		Point first = getFirstCoord();
		Point last = getLastCoord();

		int left = (int)Functions.min(first.x,last.x);
		int top = (int)Functions.min(first.y,last.y);
		int right = (int)Functions.max(first.x,last.x);
		int bottom = (int)Functions.max(first.y,last.y);

		return new Rect(left, top, right, bottom);
	}

	//Get the length of the path if you drew a straight line
	//from the beginning of the path to the end.
	public float getDirectLength(){
		// Needs at least one point, because both ends come from getFirstCoord and getLastCoord.
		Point first = getFirstCoord();
		Point last = getLastCoord();
		return Functions.dist(first, last);
	}

	//Get the length of the path by adding together the length of each segment
	public float getActualLength(){
		if(points.size()<2){
			return 0;
		}

		float total = 0;
		for(int i = 1; i < points.size(); i++)
			total += Functions.dist(points.get(i).first, points.get(i-1).first);
		return total;
	}

	//Get the ratio between the path length and the direct length
	public float getStraightness(){
		return Functions.calculateStraightness(getDirectLength(),getActualLength());
	}

	public float getSharpBendCount(){
		float sharpBends = 0;
		// Tests each interior corner formed by three consecutive points, so fewer than three
		// points give 0. The corner counts when the angle between the two unit direction vectors
		// exceeds Global.SHARP_ANGLE.
		for(int i = 0; i < points.size() - 2; i++){
			Vector v1 = new Vector(points.get(i).first, points.get(i+1).first).getUnitVector();
			Vector v2 = new Vector(points.get(i+1).first, points.get(i+2).first).getUnitVector();

			if(Functions.getAngle(v1, v2) > Global.SHARP_ANGLE)
				sharpBends++;
		}

		return sharpBends;
	}

	public float avgX(){
		float avg = 0;
		for(Pair<Point, Long> pair : points)
			avg += pair.first.x;
		// Float division, so an empty path gives NaN rather than an exception.
		return avg/(float)points.size();
	}

	public float avgY(){
		float avg = 0;
		for(Pair<Point, Long> pair : points)
			avg += pair.first.y;
		return avg/(float)points.size();
	}

	/**
	 * Mean distance of the points from their centroid. For example, points (0,0) and (2,0) have
	 * centroid (1,0), which gives 1.
	 */
	public float calcAvgR(){
		float sum = 0;
		Point center = new Point(avgX(), avgY());
		for(Pair<Point, Long> pair : points)
			sum += Functions.dist(center, pair.first);

		return sum/(float)points.size();
	}

	public void addPoint(float x, float y){
		points.add(new Pair<Point, Long>(new Point(x,y), System.currentTimeMillis()));
	}

	public void removeLast(){
		// Never removes the only remaining point, so once a path has a point its endpoints stay
		// defined.
		if(points.size() > 1)
			points.remove(points.size() - 1);
	}

	public void draw(Canvas c, Paint p){
		// Draws one line per neighbouring pair, so a single-point path draws nothing.
		for(int i = 0; i < points.size()-1; i++){
			Point p1 = points.get(i).first;
			Point p2 = points.get(i+1).first;
			c.drawLine(p1.x, p1.y, p2.x, p2.y, p);
		}
	}
}
