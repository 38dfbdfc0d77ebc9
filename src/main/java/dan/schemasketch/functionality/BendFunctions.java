/*
 * Attaches a drawn bend point to nearby lines. For each line it finds the segment nearest the
 * bend's centre and keeps those less than 3 units away. It then moves the bend to the average of
 * those nearest points and inserts it into each kept line after that segment's first object. A
 * bend near no line is removed from the schematic.
 */
package dan.schemasketch.functionality;

import dan.schemasketch.diagram.Bend;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Quad;

import java.util.ArrayList;

public abstract class BendFunctions {
    
    public static void snap(Bend bend) {
        Point center = bend.getCenter();
        ArrayList<Quad<Line, Point, Float, OnLine>> to_snap = new ArrayList<Quad<Line, Point, Float, OnLine>>();
        for (Line l : Schematic.getLines()) {
            Quad<Line, Point, Float, OnLine> closest = null;
            for (Pair<OnLine, OnLine> segment : l.getAllSegments()) {
                Point p = Functions.getClosestPointOnEdge(segment.first.getCenter(), segment.second.getCenter(), center);
                float d = Functions.dist(center, p);
                Quad<Line, Point, Float, OnLine> lpdi = new Quad<Line, Point, Float, OnLine>(l, p, d, segment.first);
                if (closest == null)
                    closest = lpdi;
                else if (lpdi.third < closest.third)
                    closest = lpdi;
            }
            // The distance must be strictly below 3; a line with no segments offers no candidate.
            if (closest != null && closest.third < 3)
                to_snap.add(closest);
        }
        if (to_snap.isEmpty())
            Schematic.remove(bend);
        else {
            bend.move(calcAverageSnapPoint(to_snap));
            for (Quad<Line, Point, Float, OnLine> q : to_snap)
                q.first.addOnLineAfter(q.fourth, bend);
        }
    }
    
    private static Point calcAverageSnapPoint(ArrayList<Quad<Line, Point, Float, OnLine>> snaps) {
        float sum_x = 0, sum_y = 0;
        for (Quad<Line, Point, Float, OnLine> q : snaps) {
            sum_x += q.second.x;
            sum_y += q.second.y;
        }
        // snaps is never empty here, because snap only calls this when to_snap has entries, so
        // there is no division by zero.
        return new Point(sum_x / snaps.size(), sum_y / snaps.size());
    }
    
}
