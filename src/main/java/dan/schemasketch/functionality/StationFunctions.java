/*
 * Attaches a drawn station to lines. Its centre is the average of its path points, and each line
 * contributes its nearest segment if that segment is closer than Global.SNAP_DIST. The station is
 * inserted after that segment's first object in every such line, keeping its own position. With no
 * line in range, the station is removed.
 */
package dan.schemasketch.functionality;

import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.main.Global;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Quad;

import java.util.ArrayList;

public abstract class StationFunctions {
    
    /**
     * Snap a station to suitable lines.
     *
     * @param   station
     *          The station to finalise.
     */
    public static void snap(Station station) {
        Point center = new Point(station.getPath().avgX(), station.getPath().avgY());
        ArrayList<Quad<Line, Point, Float, OnLine>> to_snap = new ArrayList<Quad<Line, Point, Float, OnLine>>();
        for (Line l : Schematic.getLines()) {
            Quad<Line, Point, Float, OnLine> closest = null;
            for (Pair<OnLine, OnLine> segment : l.getAllSegments()) {
                Point p = Functions.getClosestPointOnEdge(segment.first.getCenter(), segment.second.getCenter(), center);
                float d = Functions.dist(center, p);
                Quad<Line, Point, Float, OnLine> lpdi = new Quad<Line, Point, Float, OnLine>(l, p, d, segment.first);
                // On equal distances the earlier segment is kept, since only a strictly smaller
                // one replaces it.
                if (closest == null)
                    closest = lpdi;
                else if (lpdi.third < closest.third)
                    closest = lpdi;
            }
            // The comparison is strict, so a segment exactly SNAP_DIST away does not count; lines
            // with no segments are skipped.
            if (closest != null && closest.third < Global.SNAP_DIST)
                to_snap.add(closest);
        }
        if (to_snap.isEmpty())
            Schematic.remove(station);
        else {
            for (Quad<Line, Point, Float, OnLine> q : to_snap)
                q.first.addOnLineAfter(q.fourth, station);
            
        }
    }
    
}
