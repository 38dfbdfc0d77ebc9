/*
 * Builds and holds the shared Paint objects that the drawing code uses for grid, lines, stations,
 * labels, highlights and the options wheel. Every pen is a public static field, so any class reads
 * it directly with no instance. makePens fills all thirteen fields and must run once before
 * anything draws. setColor recolours an existing pen from an RGB array.
 */
package dan.schemasketch.misc;

import android.graphics.Color;
import android.graphics.Paint;

import dan.schemasketch.main.Global;

/**
 * This class holds all the references to defined Paint classes which can be used by the program to
 * draw various objects to the canvas.
 *
 * The Pens are stored as static properties of the Pen class.
 * The function makePens() must be run to initialise.
 */

public abstract class Pen {
    /**
     * Each field stays null until makePens runs, so a pen read before then is null.
     */
    public static Paint NORMAL = null;
    public static Paint ERASER = null;
    public static Paint GRID = null;
    public static Paint JUNCTION_FILL = null;
    public static Paint JUNCTION_STROKE = null;
    public static Paint LINE = null;
    public static Paint BEND = null;
    public static Paint STATION = null;
    public static Paint LABEL = null;
    public static Paint WHEEL_FILL = null;
    public static Paint WHEEL_STROKE = null;
    public static Paint WHEEL_SECTOR = null;
    public static Paint HIGHLIGHT = null;

    /**
     * Assigns a new Paint to every field; calling it again replaces them, and any reference taken
     * earlier keeps the old Paint.
     */
    public static void makePens(){
        NORMAL=new Paint();
        NORMAL.setAntiAlias(true);
        NORMAL.setStyle(Paint.Style.STROKE);
        NORMAL.setStrokeWidth(1);

        ERASER=new Paint();
        ERASER.setAntiAlias(true);
        ERASER.setStyle(Paint.Style.STROKE);
        ERASER.setStrokeWidth(3);
        ERASER.setStrokeCap(Paint.Cap.ROUND);
        ERASER.setColor(Color.RED);

        GRID=new Paint();
        GRID.setStyle(Paint.Style.STROKE);
        GRID.setStrokeWidth(1);
        GRID.setColor(Global.GRID_COLOUR);

        // No style is set, so Paint's default FILL style applies and junction interiors are
        // painted solid white.
        JUNCTION_FILL=new Paint();
        JUNCTION_FILL.setColor(Color.WHITE);

        JUNCTION_STROKE=new Paint();
        JUNCTION_STROKE.setAntiAlias(true);
        JUNCTION_STROKE.setStyle(Paint.Style.STROKE);
        JUNCTION_STROKE.setStrokeWidth(1);

        LINE=new Paint();
        LINE.setAntiAlias(true);
        LINE.setStyle(Paint.Style.STROKE);
        LINE.setStrokeJoin(Paint.Join.ROUND);
        LINE.setStrokeCap(Paint.Cap.ROUND);
        LINE.setStrokeWidth(Global.LINE_WIDTH);

        BEND=new Paint();
        BEND.setAntiAlias(true);
        BEND.setStyle(Paint.Style.FILL);
        BEND.setColor(Color.BLUE);

        STATION=new Paint();
        STATION.setAntiAlias(true);
        STATION.setStyle(Paint.Style.STROKE);
        STATION.setStrokeWidth(Global.STATION_WIDTH);
        STATION.setStrokeCap(Paint.Cap.ROUND);
        STATION.setColor(0xFF000000);

        // STROKE style with width 0.5 makes label text come out as thin outlined glyphs instead of
        // filled ones.
        LABEL=new Paint();
        LABEL.setAntiAlias(true);
        LABEL.setStyle(Paint.Style.STROKE);
        LABEL.setStrokeWidth(0.5f);
        LABEL.setTextSize(Global.LABEL_SIZE);
        LABEL.setStrokeCap(Paint.Cap.ROUND);
        LABEL.setColor(0xFF000000);

        WHEEL_FILL=new Paint();
        // setAlpha must come after setColor, because setColor(Color.WHITE) resets alpha to 255;
        // 200 of 255 leaves the backdrop about 78% opaque.
        WHEEL_FILL.setColor(Color.WHITE);
        WHEEL_FILL.setAlpha(200);

        WHEEL_STROKE=new Paint();
        WHEEL_STROKE.setAntiAlias(true);
        WHEEL_STROKE.setStyle(Paint.Style.STROKE);
        WHEEL_STROKE.setStrokeWidth(3);

        WHEEL_SECTOR=new Paint();
        WHEEL_SECTOR.setStyle(Paint.Style.FILL);
        WHEEL_SECTOR.setColor(Color.YELLOW);

        HIGHLIGHT=new Paint();
        HIGHLIGHT.setAntiAlias(true);
        HIGHLIGHT.setStyle(Paint.Style.STROKE);
        HIGHLIGHT.setStrokeWidth(Global.HIGHLIGHT_WIDTH);
        HIGHLIGHT.setStrokeCap(Paint.Cap.ROUND);
        HIGHLIGHT.setColor(0xFFFF00FF);
    }
    /**
     * Reads rgb[0], rgb[1] and rgb[2] as red, green and blue, so an array shorter than three
     * throws ArrayIndexOutOfBoundsException. Color.rgb sets alpha to 255, so any earlier
     * transparency on the pen is lost.
     */
    public static void setColor(Paint pen, int[] rgb){
        pen.setColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
    }
}
