package dan.schemasketch.misc;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * This class implements Path, but enables easy access to the points that are added to the path.
 *
 * WARNING: Only moveTo and lineTo functions track points
 */
public class CustomPath extends Path {

    /**
     * Only moveTo and lineTo add to this list. Other Path methods add geometry without points, and
     * only reset() clears it.
     */
    ArrayList<Point> points;

    public CustomPath() {
        super();
        points = new ArrayList<>();
    }

    //Add coordinate to points
    @Override
    public void moveTo(float x, float y) {
        points.add(new Point(x, y));
        super.moveTo(x, y);
    }

    //Add coordinate to points
    @Override
    public void lineTo(float x, float y) {
        points.add(new Point(x, y));
        super.lineTo(x, y);
    }

    @Override
    public void reset() {
        points.clear();
        super.reset();
    }

    //Return list of points
    public ArrayList<Point> getPoints() {
        // Returns the live list, so changes by the caller alter the tracked points but not the
        // drawn path.
        return points;
    }
}
