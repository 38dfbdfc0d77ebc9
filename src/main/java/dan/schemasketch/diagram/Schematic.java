package dan.schemasketch.diagram;

import dan.schemasketch.enums.Direction;
import dan.schemasketch.enums.ObjectType;
import dan.schemasketch.enums.Position;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.misc.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

//holds things that are part of schematic
/**
 * Class containing all the objects that the user has added to the schematic. All methods are static, to allow them to be called from anywhere in the application without you having to keep a reference to an instance.
 */
public abstract class Schematic {
    /**
     * These lists are the only store of the schematic and are shared by every caller. The getters
     * below hand out these same lists, so changes made through them change the schematic.
     */
    private static ArrayList<Junction> junctions = new ArrayList<>();
    private static ArrayList<Line> lines = new ArrayList<>();
    private static ArrayList<Bend> bends = new ArrayList<>();
    private static ArrayList<Station> stations  = new ArrayList<>();
    private static ArrayList<Parallel> parallels = new ArrayList<>();
    private static ArrayList<Pair<Movable,Movable>> desiredParallels = new ArrayList<>();

    /**
     * Method to add an object to the Schematic. Handles the variable type function overloading by switching on the object type.
     * @param object The object to be added
     * @return true on success
     */
    public static boolean add(SchemaObject object) {
        // Each type goes to its own list. Any other type, such as a parallel, is not stored and
        // gives false.
        switch (object.getType()) {
            case LINE:return lines.add((Line)object);
            case JUNCTION:return junctions.add((Junction) object);
            case STATION:return stations.add((Station) object);
            case BEND:return bends.add((Bend) object);
            default:return false;
        }
    }

    /**
     * Method to remove an object from the Schematic. Handles the variable type function overloading by switching on the object type.
     * @param object The object to be removed
     * @return true on success
     */
    public static boolean remove(SchemaObject object) {
        switch (object.getType()) {
            case LINE:return lines.remove(object);
            case JUNCTION:return junctions.remove(object);
            case STATION:return stations.remove(object);
            case BEND:return bends.remove(object);
            default:return false;
        }
    }

    /**
     * Darkens a junction if it has lines, deletes it otherwise
     * Deletes stations and bends
     * @param object The object to erase
     * @return true if eraseable
     */
    public static boolean erase(SchemaObject object) {
        // Erasing a junction that still has lines only hides it, so those lines keep their end. A
        // station or bend is taken off every line that holds it before it leaves its list. Lines
        // cannot be erased here.
        switch (object.getType()) {
            case JUNCTION: {
                Junction j = (Junction) object;
                if (j.getLines().size() == 0) {//nothing is using this, get rid of it
                    remove(j);
                } else {
                    j.setVisible(false);
                }
                return true;
            }
            case STATION: {
                Station s = (Station) object;
                for (Line l : s.getLines()) {
                    l.remove(s);//remove the station from lines
                }
                stations.remove(s);//remove from list of stations
                return true;
            }
            case BEND: {
                Bend b = (Bend) object;
                for (Line l : b.getLines()) {
                    l.remove(b);
                }
                bends.remove(b);
                return true;
            }
            case LINE:
            default:
                return false;
        }
    }

    /**
     * This is so complex, making it part of schematic class to make it easier to get what you want and have nice accessors
     * @param segment The segment to erase
     */
    public static void eraseLineSegment(Pair<Movable,Movable> segment) {
        //we must first deal with stations
        removeDesiredParallel(segment);
        // The order matters. First the segment stops being a desired parallel. Then the stations
        // on it are erased from all their lines, before any line is split.
        ArrayList<Line> linescontainingsegment = new ArrayList<>();
        for (Station s: getStationsOnSegment(segment)) {
            erase(s);
        }
        //next deal with parallels
        Parallel p = isParallel(segment.first,segment.second); //returns null if we are not erasing a parallel part of the list
        //we must then remove parallels and split up lines
        if (p==null) {
            for (Line l : lines) {//go thru all lines and check the segment requested
                if (l.getDistance((OnLine) segment.first, (OnLine) segment.second, true) == 1) {//this line contains the desired segment
                    linescontainingsegment.add(l);
                }
            }
        } else {
            // For a parallel segment, the affected lines come from the parallel itself, and the
            // parallel is dropped because its segment is going away.
            linescontainingsegment = p.getLines();
            parallels.remove(p);
        }
        //here we must split up lines
        ArrayList<OnLine> stuffinnewline;
        for (Line l : linescontainingsegment) {//for every line containing the segment we want to erase
            stuffinnewline = new ArrayList<>();
            boolean found = false;
            // Everything after whichever end is met first moves to a new line; that end stays on
            // the old one. With A,B,C,D and segment B-C, the old line keeps A,B and C,D move on.
            for (OnLine on : l.getOnline()) {//for every item on the line that we want to change
                if (found) {
                    stuffinnewline.add(on);
                } else if (on == segment.first || on == segment.second) {
                    found = true;
                }
            }
            for (OnLine toremove : stuffinnewline) {//remove the moved on items from previous line
                l.remove(toremove);
            }
            //now we must remove line if it is empty not including its terminii
            if (l.getOnline().size()==1) {
                remove(l);
            }
            // Erasing the last segment of a line moves only one item, so no new line is made.
            if (stuffinnewline.size()>1) {//this will be small (only 1) if we are deleting only segment in a line
                new Line(l.getColour(),stuffinnewline); //add a new line with the stuff i want
            }
        }
        // Junctions and bends that are left on no line are removed. Stations are not in this list.
        for (Movable m:getAllMovable()) {
            if (m.getLines().size() ==0) {
                remove((SchemaObject) m);
            }
        }
    }

    /**
     * Gets stations on a segment, we cannot get this from a line as a station could be be part of multiple lines, but not have that single segment part of the line
     * @param segment The segment to get stations on
     * @return Arraylist of stations on the segment, or empty
     */
    public static ArrayList<Station> getStationsOnSegment(Pair<Movable,Movable> segment) {
        // This local list hides the static list of the same name.
        ArrayList<Station> stations = new ArrayList<>();
        for (Line l : lines) {
            if (l.getDistance((OnLine) segment.first, (OnLine) segment.second, true) == 1) {//check if the line has the segment we want else just ignore it
                ArrayList<OnLine> items = l.getOnline();
                int startindex = items.indexOf(segment.first);
                int endindex = items.indexOf(segment.second);
                // Items from the first end up to, but not including, the second end, in the
                // segment's order, whichever way the line runs.
                int step = startindex < endindex ? 1 : -1;
                for (int i= startindex; i!=endindex;i+=step) {
                    if (items.get(i) instanceof Station && !stations.contains(items.get(i))) {
                        stations.add((Station) items.get(i));
                    }
                }
            }
        }
        return stations;
    }

    /**
     * Empty all the objects from the schematic
     */
    public static void clearAll() {
        junctions.clear();
        lines.clear();
        bends.clear();
        stations.clear();
        parallels.clear();
        desiredParallels.clear();
    }

    /**
     * Clears the text of all the labels
     */
    public static void removeLabels() {
        for (LabelObject lo : getAllLabelObjects()) {
            lo.getLabel().setText("");
        }
    }

    /**
     * Gets the neighbours of an online object on the first line it is part of
     * @param in OnLine object to get neighbours of
     * @param ignoreStations Whether or not ignore stations
     * @param ignoreotherlines Whether or not to ignore other lines
     * @return Arraylist of objects that are neighbours on the sides
     */
    public static ArrayList<OnLine> getNeighbours(OnLine in,boolean ignoreStations, boolean ignoreotherlines) {
        ArrayList<Line> lines = in.getLines();
        // Only the first line the object is on is used. An object on no line gets an empty list.
        return lines.size() >0 ? in.getLines().get(0).getNeighbours(in,ignoreStations,ignoreotherlines):new ArrayList<OnLine>();
    }

    /**
     * This will add parallel entities to schematic.parallel according to the lines
     * Stations on each parallel segment are then re-added to every line of that parallel, in the order of that line
     */
    public static void checkForParallels() {
        // Parallels are rebuilt from nothing on every call. Desired parallels are kept.
        parallels.clear();
        for (Line l : lines) {
            for (Pair<Movable, Movable> segment : l.getDrawableSegments()) {
                ArrayList<Line> parallelHere = new ArrayList<>();
                for (Line l2 : lines) {
                    // The outer line l matches here too, so a parallel needs more than one line.
                    if (l2.getDistance((OnLine) segment.first, (OnLine) segment.second, true) == 1) {
                        parallelHere.add(l2);
                    }
                }
                if (parallelHere.size() > 1) {
                    // Each line of a shared segment finds that segment again, and addParallel
                    // keeps only one copy.
                    addParallel(new Parallel(segment.first, segment.second, parallelHere));
                }
                //we must not remove the ones which are not currently parallel coz they might become parallel
            }
        }
        // Every line of a parallel gets the same stations in the same order. The stations are
        // removed first and then added back between the two ends.
        for (Parallel p : parallels) {//whenever a parallel is found, all the stations must be fixed so they are all part of all the lines of it, to workaround constraint of stations being part of all the lines they pass
            ArrayList<Station> allStations = getStationsOnSegment(new Pair<>(p.m1,p.m2));
            for (Line l : p.getLines()) {//for every line that is a parallel
                for (Station s : allStations) {//for every station on the pl seg
                    l.remove(s);//remove it from line to reset it in the rihgt way
                }
                //we must get all stations coz if a station exists between a startpoint and end point we can only add it on one line, we cant add it on 2 lines with reversed segments as that will mean it will be along the same line
                boolean lineReversed;
                if (l.getOnline().indexOf(p.m1)>l.getOnline().indexOf(p.m2)) {//they are in different orders, this is the cause of the trouble
                    lineReversed = true;
                } else {
                    lineReversed = false;
                }
                if (lineReversed) {
                    // On a line that runs from m2 to m1, adding in reverse order gives the same
                    // order along the track.
                    Collections.reverse(allStations);
                }
                for (Station s : allStations) {//for every station on the pl seg
                    l.addOnLineBetween((OnLine) p.m1,(OnLine) p.m2,s);//add it back between the ends of the segment
                }
                // The list is shared by the next line, so its first order is put back.
                if (lineReversed) {
                    Collections.reverse(allStations);
                }
            }
        }
    }

    /**
     * Add the values of p to parallels
     * @param p: The object to add
     */
    private static void addParallel(Parallel p) {
        // Duplicates are found with equals, not by identity.
        for (Parallel par : parallels) {
            if (par.equals(p)) {
                return;
            }
        }
        parallels.add(p);
    }

    /**
     * Check whether there is a parallel with the 2 objects
     * @param m1 Movable objet1
     * @param m2 Movable object2
     * @return If there is a parallel w these objects, this parallel, else null
     */
    public static Parallel isParallel(Movable m1,Movable m2) {
        for (Parallel par : parallels) {
            // The probe has no lines, so a match depends only on the two ends given.
            if (par.equals(new Parallel(m1,m2,null))) {
                return par;
            }
        }
        return null;
    }

    /**
     * Get a copy arraylist of all onlines
     * @return An arraylist of lineobjectlist
     */
    public static ArrayList<OnLine> getAllOnline() {
        // The list is new on each call, but it holds the live objects: junctions, then bends, then
        // stations.
        ArrayList<OnLine> online = new ArrayList<>();
        online.addAll(junctions);
        online.addAll(bends);
        online.addAll(stations);
        return online;
    }

    /**
     * Get a copy arraylist of all movable items
     * @return An arraylist of moveables
     */
    public static ArrayList<Movable> getAllMovable() {
        ArrayList<Movable>  mov = new ArrayList<>();
        mov.addAll(junctions);
        mov.addAll(bends);
        return mov;
    }

    /**
     * Get a copy arraylist of all labelobject items
     * @return An arraylist of labelobject
     */
    public static ArrayList<LabelObject> getAllLabelObjects() {
        ArrayList<LabelObject>  lab = new ArrayList<>();
        lab.addAll(junctions);
        lab.addAll(stations);
        return lab;
    }

    /**
     * Set label pos to pos and direction to dir on all labelobject items
     * @param pos The label position
     * @param dir The label direction
     */
    public static void setAllLabelPos(Position pos, Direction dir) {
        for (LabelObject lo: getAllLabelObjects()) {
            lo.getLabel().moveLabel(pos,dir);
        }
    }

    //for toggling parallels
    public static boolean addDesiredParallel(Pair<Movable, Movable> parallel) {
        // This works as a toggle. The pair matches in either order, by identity. It returns true
        // when added and false when an existing pair was removed.
        Pair<Movable,Movable> alreadyin = null;
        for (Pair<Movable, Movable> p : desiredParallels) {
            if ((parallel.first==p.first && parallel.second == p.second) || (parallel.first==p.second && parallel.second ==p.first)) {
                alreadyin = p;
                break;
            }
        }
        if (alreadyin == null) {
            desiredParallels.add(parallel);
            return true;
        } else  {
            desiredParallels.remove(alreadyin);
            return false;
        }
    }

    /**
     * Removes the parallel and returns if removed
     * @param parallel Parallel to remove
     * @return True if removed
     */
    public static boolean removeDesiredParallel(Pair<Movable,Movable> parallel) {
        // Same either-order, identity match as addDesiredParallel. Only the first match is
        // removed.
        Pair<Movable,Movable> alreadyin = null;
        for (Pair<Movable, Movable> p : desiredParallels) {
            if ((parallel.first==p.first && parallel.second == p.second) || (parallel.first==p.second && parallel.second ==p.first)) {
                alreadyin = p;
                break;
            }
        }
        if (alreadyin != null) {
            desiredParallels.remove(alreadyin);
            return true;
        }
        return false;
    }

    /**
     * Get junction by name, null if doesnt exist
     * @param name String to search for name of the junction
     * @return Junction with that name or null
     */
    public static Junction getJunctionByName(String name) {
        for (Junction j : junctions) {
            // Exact, case-sensitive match. If names repeat, the junction added first is returned.
            if (j.getLabel().getText().equals(name)) {
                return j;
            }
        }
        return null;
    }

    public static ArrayList<Junction> getJunctions() {
        return junctions;
    }

    public static ArrayList<Line> getLines() {
        return lines;
    }

    public static ArrayList<Bend> getBends() {
        return bends;
    }

    public static ArrayList<Station> getStations() {
        return stations;
    }

    public static ArrayList<Parallel> getParallels() {
        return parallels;
    }

    public static ArrayList<Pair<Movable, Movable>> getDesiredParallels() {
        return desiredParallels;
    }
}
