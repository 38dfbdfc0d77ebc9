/*
 * Finalises a drawn line. snap ties each path end to a movable within 3 units, or to a new
 * Junction, then checkLine merges the line with a same-coloured line ending at the same object:
 * first at its start and then, unless it now loops, at its end. joinLines moves the other line's
 * objects into it, deletes that line and turns an invisible shared junction into a Bend. lengthOf
 * sums segment lengths.
 */
package dan.schemasketch.functionality;

import dan.schemasketch.diagram.Bend;
import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.SchemaObject;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.enums.End;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.misc.Point;

import java.util.ArrayList;
import java.util.Collections;

public abstract class LineFunctions {
    
    /**
     * Snap a line to suitable movables.
     *
     * @param   line
     *          The line to finalise.
     */
    public static void snap(Line line) {
        // Each end attaches to the nearest existing movable within 3 units; on a tie, the last
        // one iterated is taken.
        Point start = line.getPath().getFirstCoord(), end = line.getPath().getLastCoord();
        Movable start_m = null, end_m = null;
        float closest_start = 3, closest_end = 3;
        for (Movable m : Schematic.getAllMovable()) {
            float dist = Functions.dist(start, m.getCenter());
            if (dist <= closest_start) {
                start_m = m;
                closest_start = dist;
            }
            dist = Functions.dist(end, m.getCenter());
            if (dist <= closest_end) {
                end_m = m;
                closest_end = dist;
            }
        }
        // An end with nothing in range gets a new Junction at the path's coordinate.
        if (start_m == null)
            start_m = new Junction(start, false);
        if (end_m == null)
            end_m = new Junction(end, false);
        
        // These casts need every movable to implement OnLine as well.
        line.addOnLine((OnLine) start_m);
        line.addOnLine((OnLine) end_m);
        checkLine(line);
    }
    
    /**
     * Check a line.
     *
     * @param   newline
     *          The line to check.
     */
    private static void checkLine(Line newline) {
        OnLine start = newline.getStart();
        OnLine end = newline.getEnd();
        for (Line l : Schematic.getLines()) {
            if (l == newline)
                continue;
            if (newline.sameColourAs(l)) {
                OnLine l_start = l.getStart();
                OnLine l_end = l.getEnd();
                // Objects are matched by identity, and break limits the start to a single join
                // with the first same-coloured line found.
                if (start == l_start) {
                    joinLines(newline, End.START, l, End.START, start);
                    break;
                } else if (start == l_end) {
                    joinLines(newline, End.START, l, End.END, start);
                    break;
                }
            }
        }
        // The end is searched only when isLooping is false; return likewise allows just one join
        // there.
        if (!newline.isLooping()) {
            for (Line l : Schematic.getLines()) {
                if (l == newline)
                    continue;
                if (newline.sameColourAs(l)) {
                    OnLine l_start = l.getStart();
                    OnLine l_end = l.getEnd();
                    if (end == l_start) {
                        joinLines(newline, End.END, l, End.START, end);
                        return;
                    } else if (end == l_end) {
                        joinLines(newline, End.END, l, End.END, end);
                        return;
                    }
                }
            }
        } else {
            OnLine shared = newline.getStart();
            // For a looping line whose start is an invisible Junction, that junction is swapped
            // for a Bend at its centre and removed.
            if (shared instanceof Junction && !((Junction) shared).isVisible()) {
                Bend new_b = new Bend(shared.getCenter());
                newline.replace(shared, new_b);
                newline.replace(shared, new_b);
                Schematic.remove((SchemaObject) shared);
            }
        }
    }
    
    private static void joinLines(Line newline, End newline_end, Line l, End l_end,
                                  OnLine shared) {
        // Matching end kinds (start to start, or end to end) need l reversed so its objects run
        // the same way. For example, newline starts at S and l is [S, B, A]: reversed it is [A, B,
        // S], and prepending its objects in reverse order, skipping S, gives A, B, S, then the
        // rest of newline.
        if (newline_end == l_end) // Reverse direction of line
            l.switchDirection();
        End prev_end = l_end == End.START ? End.END : End.START;
        // Joining at newline's end appends l's objects in order, skipping the shared one: newline
        // [X, S] and l [S, C] give [X, S, C].
        if (newline_end == End.END) {
            for (OnLine on : l.getOnline())
                if (on != shared)
                    newline.addOnLine(on);
        } else {
            ArrayList<OnLine> objects = l.getOnline();
            Collections.reverse(objects);
            for (OnLine on : objects)
                if (on != shared)
                    newline.addOnLineStart(on);
        }
        // Remove old line
        Schematic.remove(l);
        
        // Every line through an invisible shared junction has it replaced by a Bend at the same
        // centre before the junction is removed.
        if (shared instanceof Junction && !((Junction) shared).isVisible()) {
            Bend new_b = new Bend(shared.getCenter());
            for (Line l_e : shared.getLines())
                l_e.replace(shared, new_b);
            Schematic.remove((SchemaObject) shared);
        }
    }
    public static float lengthOf(Line l) {
        float len = 0;
        // Sums centre-to-centre distances between consecutive movables; fewer than two movables
        // give 0. Centres (0,0), (3,4) and (3,10) give 5 + 6 = 11.
        Movable[] movs = l.getMovables().toArray(new Movable[l.getMovables().size()]);
        for (int i = 0; i < movs.length - 1; i++) {
            len += Functions.dist(movs[i].getCenter(), movs[i + 1].getCenter());
        }
        return len;
    }
    
}
