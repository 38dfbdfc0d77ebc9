/*
 * Merges objects lying inside a junction into it: each other movable closer than the junction's
 * average radius has its lines rewired onto the junction and is then removed from the schematic.
 */
package dan.schemasketch.functionality;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.SchemaObject;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;

public class JunctionFunctions {
    
    /**
     * Snap a junction to any overlapping movables.
     *
     * @param   junction
     *          The junction to finalise.
     */
    public static void snap(Junction junction) {
        float avgRadius = junction.getAvgRadius();
        for (Movable m : Schematic.getAllMovable()) {
            if (m == junction)
                continue;
            if (Functions.dist(m.getCenter(), junction.getCenter()) < avgRadius) {
                // Each movable found in range is cast to OnLine and SchemaObject, so it must
                // implement both.
                for (Line l : m.getLines())
                    l.replace((OnLine) m, junction);
                Schematic.remove((SchemaObject) m);
            }
        }
    }
    
}
