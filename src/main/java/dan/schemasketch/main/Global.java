package dan.schemasketch.main;

import android.content.res.AssetManager;
import android.graphics.Color;

/**
 * Global settings shared by every class. X_RES, Y_RES and ASSET_MANAGER start unset and are filled
 * in by Main.onCreate.
 */
public abstract class Global {
	
	public static final String VERSION = "3.2";
	
	/**
	 * FILE_VERSION is kept apart from VERSION, so the app version can change without changing the
	 * saved-file version.
	 */
	public static final String FILE_VERSION = "3";
	
	public static AssetManager ASSET_MANAGER;
	
	/**
	 * Main.onCreate sets this from the display metrics before the drawing view is built.
	 */
	public static int X_RES; //Screen width -- must be initialised
	
	public static int Y_RES; //Screen height -- must be initialised
	
	public static final float SCALE = 0.5f; //The scale factor of the diagram. Clients who want to use a different scale must implement their own.
	
	//Rendering
	public static final int BG_COLOUR = Color.WHITE;
	public static final int GRID_COLOUR = Color.rgb(216, 216, 216);
	public static final int PEN_RESOLUTION = 5; //Higher resolution => more segments in path => more points to store in memory => bigger file size
	public static final float LINE_WIDTH = 3;
	public static final float HIGHLIGHT_WIDTH = 5;
	public static final float JUNCTION_RADIUS = 3; //Min 3?
	public static final int REDRAW_MARGIN = 3;
	public static final boolean SHOW_GRID = false;
	public static boolean SHOW_LABELS = true;

	//Grid
	public static final int GRID_RESOLUTION = 5; //Distance between each points on the grid

	//Snap to existing network
	public static final float SNAP_DIST = 25; //What should this be? The shortest edge in the final diagram perhaps? (See LayoutVars.EDGE_MIN_LENGTH)

	//Stations
	public static final float STATION_LENGTH = 5;
	public static final float STATION_WIDTH = 2;

	//0 -> Anything goes
	//1 -> Curves and anything else not straight falls under bubble station category (See Constraint layer for points Optimiser tries not to mess with)
	public static final float MIN_STATION_STRAIGHTNESS = 0.5f; //How straight (between 0 and 1) a path has to look to become a station?
	public static final float MIN_EDGE_STRAIGHTNESS = 0.9f; //How straight (between 0 and 1) a path has to look to become an edge?

	//Edges
	public static final float MIN_LENGTH = 2; //Paths shorter than this don't get added. This is the aesthetic threshold for which a certain edge length will look better when drawn using a line than using a curve.
	public static final float MIN_RADIUS = 10; //Min radius for curves
	public static final float MAX_RADIUS = 500; //What should this be? Anything over 200% of the length of the largest edge won't really have much of an effect?
	/**
	 * Bound to SNAP_DIST, so changing SNAP_DIST also changes this minimum.
	 */
	public static final float EDGE_MIN_LENGTH = SNAP_DIST; //Try to prevent user from drawing implicitly very small edges (which is really a station) a la London Underground. Any drawn edges under this length will be set to this length.

	//Bends
	public static final float SHARP_ANGLE = 100; //Points that bend at a similar or sharper angle are too sharp and get extended
	public static final float BEND_LEN = 150; //Look ahead distance for limit angles (Adjustable via the various Constraint classes)
	public static final float BEND_SHARP = 100; //Look ahead angle for limit angles (Adjustable via the various Constraint classes)
	public static final float BEND_POINT_SIZE = 1; //How big is an 'angle point'? Used by DeformableMap to calculate where to place the deformable point.
	
	public static final float LABEL_SIZE = 7;
}
