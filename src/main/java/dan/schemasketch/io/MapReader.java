/*
 * Builds a Schematic from a text map in the app's assets. NODE records become junctions scaled
 * onto the screen, and EDGE records become two-point lines between named junctions. Junctions that
 * lines only pass through are then swapped for stations. The four static bounds are shared state:
 * findMaxXY must fill them before rotateMap reads max_y and before getScreenCoords reads all four,
 * which is why load holds every line in memory before building anything.
 */
package dan.schemasketch.io;

import android.content.res.AssetManager;
import android.util.Log;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.Main;
import dan.schemasketch.main.MyPath;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Point;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 
 * Reading the map files.
 * 
 */
public abstract class MapReader {

	//used to find the max x/y of the map, so scaling can be done	
	private static float min_x = Float.MAX_VALUE; 
	private static float max_x = -Float.MAX_VALUE;
	private static float min_y = Float.MAX_VALUE;
	private static float max_y = -Float.MAX_VALUE;
	
	//approximate amount of screen map takes up
	private static  final float SCREEN_PER = 0.90f;
	


	/**
	 * Only IOException is caught, so a malformed number in the map propagates to the caller after
	 * the Schematic has already been cleared.
	 */
	public static boolean load(String fileName, Main callback) {
		callback.showMsg("Loading file: " + fileName);

		try
		{
			//assets/maps/
			AssetManager am = Global.ASSET_MANAGER;
			InputStream is = am.open("maps/"+fileName);

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			Schematic.clearAll();

			ArrayList<String> lines_a = new ArrayList<String>();
			String l = br.readLine();
			while (l != null) {
				lines_a.add(l);
				l = br.readLine();
			}
			String[] lines = lines_a.toArray(new String[0]);
			
			findMaxXY(lines);
			//if map orientation differs from device orientation, rotate map
			if (Functions.isLandscape(Global.X_RES, Global.Y_RES) != Functions.isLandscape(max_x-min_x, max_y-min_y)) {
				rotateMap(lines);
				
				//recompute bounds after rotation
				findMaxXY(lines);
			}
			
			parseLines(lines);

			postPro();

			br.close();
			isr.close();
			is.close();
			return true;
		}
		catch (IOException e)
		{
			callback.showMsg("Error reading " + fileName);
			return false;
		}

	}

	private static void parseLines(String[] lines) {
		for (int i=0; i<lines.length;i++) {
			// Fields are colon-separated. NODE uses the values after '=' in fields 1 to 3, while
			// EDGE takes its colour from field 2 and its names from field 3 and ignores field 1.
			String[] parts = lines[i].split(":");
			if (parts[0].equals("NODE")) {
				buildJunction(parts);
			} else if (parts[0].equals("EDGE")) {
				buildEdge(parts);
			}
		}

	}


	private static void buildJunction(String[] parts) {
		String label = parts[1].split("=")[1];
		float x = Float.parseFloat(parts[2].split("=")[1]);
		float y = Float.parseFloat(parts[3].split("=")[1]);

		//adjust coords so fit within screen resolution
		Pair<Float, Float> screenCoords = getScreenCoords(x, y);

		//screenCoords now has new coords for junction
		Junction new_j = new Junction(new Point(screenCoords.first, screenCoords.second), true);
		new_j.getLabel().setText(label);

	}


	private static void buildEdge(String[] parts) {
		String[] colour = parts[2].split("=")[1].split(",");
		int[] rgb = new int[3];
		for (int i=0;i<3;i++) {
			rgb[i] = Integer.parseInt(colour[i]);
		}
		// Names split on '~', and each consecutive pair becomes its own two-point Line in the edge
		// colour, so "A~B~C" yields lines A–B and B–C. A pair with an unknown name is skipped, and
		// a single name yields no line.
		String[] adjlist = parts[3].split("=")[1].split("~");
		for (int i=1;i<adjlist.length;i++) {
			Junction j1 = Schematic.getJunctionByName(adjlist[i-1]);
			Junction j2 = Schematic.getJunctionByName(adjlist[i]);

			if (j1 == null || j2 == null) {
				//nothing can be done
			} else {
				MyPath newPath = new MyPath();
				newPath.addPoint(j1.getCenter().x, j1.getCenter().y);
				newPath.addPoint(j2.getCenter().x, j2.getCenter().y);
				new Line(newPath, rgb);
			}
		}

	}


	private static void postPro() {
		// Passthrough junctions are collected first so that Schematic.remove is not called while
		// looping over getJunctions().
		ArrayList<Junction> toReplace = new ArrayList<Junction>();

		for (Junction j:Schematic.getJunctions()) {
			if (j.isPassthroughNode()) {
				toReplace.add(j);
			}
		}

		for (Junction j:toReplace) {
			// The station takes the junction's place on every line through it and its label text
			// before the junction is removed.
			Station new_s = new Station("-");
			String text = j.getLabel().getText();

			//all lines that go through j, replace with s
			ArrayList<Line> lines = j.getLines();

			for (Line l:lines) {
				l.replace(j, new_s);
			}

			new_s.getLabel().setText(text);

			Schematic.remove(j);

		}


		Schematic.checkForParallels();

	}


	/**
	 * Each call resets the bounds to the extreme sentinels and recomputes them from NODE lines
	 * only. With no NODE lines, the bounds stay at the sentinels.
	 */
	private static void findMaxXY(String[] lines) {
		//re-init
		min_x = Float.MAX_VALUE; 
		max_x = -Float.MAX_VALUE;
		min_y = Float.MAX_VALUE;
		max_y = -Float.MAX_VALUE;
		
		for (int i=0; i<lines.length;i++) {
			if (lines[i].startsWith("NODE")) {
				String[] parts = lines[i].split(":");

				float x = Float.parseFloat(parts[2].split("=")[1]);
				float y = Float.parseFloat(parts[3].split("=")[1]);

				min_x = (x<min_x) ? x : min_x;
				min_y = (y<min_y) ? y : min_y;
				max_x = (x>max_x) ? x : max_x;
				max_y = (y>max_y) ? y : max_y;
			}
		}
	}

	
	
	
	//rotate node coordinates by 90 degrees
	private static void rotateMap(String[] lines) {
		// Before rounding, each node (x, y) becomes (max_y − y, x), so with max_y = 10 the node
		// (3, 4) moves to (6, 3). The line is rewritten in place so parseLines sees the rotated
		// values, and any fields after the fourth are dropped.
		for (int i=0; i<lines.length;i++) {
			if (lines[i].startsWith("NODE")) {
				
				String[] parts = lines[i].split(":");
				
				String label = parts[1].split("=")[1];
				float x = Float.parseFloat(parts[2].split("=")[1]);
				float y = Float.parseFloat(parts[3].split("=")[1]);
				
				//new coords
				float rot_x = Functions.round(-y + max_y, 2);
				float rot_y = Functions.round(x, 2);
				
				//recombine and store it
				lines[i] = "NODE"+":"+"label="+label+":"+"x="+rot_x+":"+"y="+rot_y;
			}
		}
	}
	
	private static Pair<Float, Float> getScreenCoords(float x, float y) {
	
		float new_x;
		float new_y;

		//what % along ea. axis is map?
		float x_per = (x-min_x)/(max_x-min_x);
		float y_per = (y-min_y)/(max_y-min_y);

		
		
		//find new position for each coord
		new_x = Global.X_RES * SCREEN_PER * x_per + Global.X_RES*((1-SCREEN_PER)/2);
		new_y = Global.Y_RES * SCREEN_PER * y_per + Global.Y_RES*((1-SCREEN_PER)/2);
		return new Pair<Float, Float>(new_x, new_y);

	}


	public static String[] getMapList() {
		// Returns null, after logging, when the maps asset folder cannot be listed.
		String[] list = null;
		try {
			 list = Global.ASSET_MANAGER.list("maps");
		}catch (IOException e) {
			Log.d("error", "IOException retrieving map list");
		}
		return list;
	}



}
