/*
 * A station marker that sits on one or more lines and registers itself with Schematic when built.
 * It finds its lines by scanning every schematic line and takes its centre from the first one.
 * Drawing and SVG export both compute a short stroke through that centre, perpendicular to the
 * direction between its two non-station neighbours.
 */
package dan.schemasketch.diagram;

import android.graphics.Canvas;

import dan.schemasketch.enums.ObjectType;
import dan.schemasketch.functionality.StationFunctions;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.MyPath;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Vector;

import java.util.ArrayList;

public class Station extends SchemaObject implements OnLine, LabelObject {
    private Label label = new Label(this);
    /**
     * Snapshot of the centre taken by setOriginalPosition; null until that is called.
     */
    Point originalPosition = null;

    public Station(MyPath path) {
        super(path);
        Schematic.add(this);
        setup();
    }

    //to be used in loading
    public Station(String ID) {
        // The loading constructor has no path and skips snapping, so no placement happens here.
        super(null);
        saveID = ID;
        Schematic.add(this);
    }

    private void setup() {
        StationFunctions.snap(this);
    }

    //=============== Getters/setters ===================

    @Override
    public Point getCenter() {
        ArrayList<Line> lines = getLines();
        // Null when no line holds the station, for example after it has been removed from every
        // line.
        return !lines.isEmpty() ? lines.get(0).getStationCenter(this):null;
    }

    //doesnt need to be set or stored, we can get this
    // from all other items in the station
    // (as we cant change the order of stations on line)
    @Override
    public ArrayList<Line> getLines() {
        ArrayList<Line> lines = new ArrayList<>();
        for (Line l:Schematic.getLines()) {

            if (l.containsItem(this)) {
                lines.add(l);
            }
        }
        return lines;
    }

    public Pair<Point,Point> calculatePosition() {
        Point center = getCenter();
        // Assumes the station lies on a line with a neighbour on each side; otherwise get(0) or
        // get(1) throws.
        ArrayList<OnLine> neighbours = getLines().get(0).getNeighbours(this,true,false);
        Vector v = new Vector(neighbours.get(0).getCenter(),neighbours.get(1).getCenter()).getUnitVector();
        float half_len = Global.STATION_LENGTH / 2;
        Point start = new Point(0,0);
        Point end = new Point(0,0);
        // Rotating the unit vector (i, j) by 90 degrees gives (-j, i); with v = (1, 0) and a half
        // length of 5, the stroke runs from (cx, cy+5) to (cx, cy-5).
        start.x = center.x+(-v.j)*half_len;
        start.y = center.y+(v.i)*half_len;
        end.x = center.x-(-v.j)*half_len;
        end.y = center.y-(v.i)*half_len;
        return new Pair<Point, Point>(start,end);
    }

    @Override
    public void draw(Canvas c) {
        Pair<Point, Point> pos = calculatePosition();
        c.drawLine(pos.first.x,pos.first.y,pos.second.x,pos.second.y,Pen.STATION);
        label.draw(c);
    }

    @Override
    public ObjectType getType() {
        return ObjectType.STATION;
    }

    //what is returned when it is selected
    @Override
    public String[] getTags() {
        // An empty label yields null instead of an array; otherwise the text is split on single
        // spaces.
        return label.getText().equals("")?null:label.getText().split(" ");
    }

    @Override
    public Label getLabel() {
        return label;
    }

    //=============== Methods for saving ================

    @Override
    public String toSaveString() {

        // Only the ID and label settings are written, with no coordinates.
        return "station"+","+getID()+","+label.getText()+","+label.getPosition()+","+label.getDirection();
    }

    public String toSvgString() {
        Pair<Point, Point> p = calculatePosition();
        return "\t<line fill='none' stroke='#000000' stroke-width='"+Global.LINE_WIDTH+
                "' stroke-linecap='round' x1='"+p.first.x+"' y1='"+p.first.y+"' x2='"+p.second.x+"' y2='"+p.second.y+"'"+"/>\n";
    }

    @Override
    public void setOriginalPosition() {
        // Throws if the station is on no line, since getCenter then returns null.
        Point p = getCenter();
        originalPosition = new Point(p.x,p.y);
    }
    @Override
    public Point getOriginalPosition() {
        return originalPosition;
    }
}
