package dan.schemasketch.misc;

/**
 * This class represents a single point (x,y coordinate) on the drawing area.
 */

public class Point{
    /**
     * Fields are public and mutable. Any holder of the same Point sees in-place edits such as the
     * clamp in OptionsWheel.draw.
     */
    public float x,y;

    public Point(float x, float y){
        this.x=x;
        this.y=y;
    }
    public Point(){
        x=0;y=0;
    }
}
