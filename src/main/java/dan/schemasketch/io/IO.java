/*
 * Saves the current Schematic as comma-separated text records under the SchemaSketch folder on
 * external storage, and loads such files back by clearing the Schematic and rebuilding it one
 * record at a time. graphToString writes junctions, bends and stations before lines, and buildLine
 * relies on that order because it resolves save IDs against objects that already exist. The first
 * field of each record selects its builder, and postPro runs once after every record has been
 * parsed. Errors reach the user through the callback's showMsg and are not thrown to the caller.
 */
package dan.schemasketch.io;

import android.os.Environment;

import dan.schemasketch.diagram.Bend;
import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.SchemaObject;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.enums.Direction;
import dan.schemasketch.enums.Position;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.Main;
import dan.schemasketch.misc.Point;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * 
 * File I/O for SS3 files, including parsing and save string.
 *  
 */
public abstract class IO{

	/**
	 * Any existing file is overwritten. A name without the ".ss3" ending gets ".ss" plus
	 * Global.FILE_VERSION appended, and mkdir creates only the last folder level.
	 */
	public static void save(String fileName, Main callback) {

		File mainDirectory = Environment.getExternalStorageDirectory();

		File ssDirectory = new File(mainDirectory+"/SchemaSketch");

		if (!ssDirectory.exists()){ 
			ssDirectory.mkdir();
		}

		File file;

		if (fileName.endsWith(".ss3")) {
			file = new File(ssDirectory, fileName);
		} else {
			file = new File(ssDirectory, fileName + ".ss" + Global.FILE_VERSION);
		}

		try
		{
			FileWriter writer = new FileWriter(file, false);
			BufferedWriter out = new BufferedWriter(writer);

			String dump = graphToString();
			out.write(dump);
			out.close();
			
			callback.showMsg("File saved: \"" + file+"\"");
		}
		catch (Exception e)
		{
			callback.showMsg("File not saved: " + e.getMessage());
		}

	}

	/**
	 * The Schematic is cleared before the first record is read. If a record throws, false is
	 * returned after the old diagram is gone, with only the records before it rebuilt.
	 */
	public static boolean load(String fileName, Main callback) {
		callback.showMsg("Loading file: " + fileName);

		File mainDirectory = Environment.getExternalStorageDirectory();
		File file = new File(mainDirectory+"/SchemaSketch/"+fileName);

		try (FileReader reader = new FileReader(file))
		{
			BufferedReader in = new BufferedReader(reader);


			Schematic.clearAll();

			String line = in.readLine();
			while (line != null) {
				parseObject(line);
				line = in.readLine();
			}
			// This runs only after all records are parsed, so parallel detection sees every line.
			postPro();

			in.close();
			reader.close();

			return true;
		}
		catch (Exception e)
		{
			callback.showMsg("Error reading " + fileName);
			return false;
		}

	}

	private static String graphToString() {
		StringBuilder graphString = new StringBuilder();

		for (Junction j:Schematic.getJunctions()) {
			graphString.append(j.toSaveString()+"\n");
		}
		
		for (Bend b:Schematic.getBends()) {
			graphString.append(b.toSaveString()+"\n");
		}

		for (Station s:Schematic.getStations()) {
			graphString.append(s.toSaveString()+"\n");
		}

		// Lines go last so that, on load, every save ID they list already belongs to a built
		// object.
		for (Line l:Schematic.getLines()) {
			graphString.append(l.toSaveString()+"\n");
		}

		return graphString.toString();
	}

	/**
	 * A record whose first field is none of the four tags, such as a blank line, is ignored.
	 */
	private static void parseObject(String s) throws Exception{
		String[] parts = s.split(",");

		if (parts[0].equals("junction")) {
			buildJunction(parts);
		} else if (parts[0].equals("bend")) {
			buildBend(parts);
		} else if (parts[0].equals("station")) {
			buildStation(parts);
		} else if (parts[0].equals("line")) {
			buildLine(parts);
		}

	}
	
	//junction,saveid,x,y,termination,label,pos,dir
	private static void buildJunction(String[] parts) throws Exception{
		Junction new_j = new Junction(parts[1], new Point(Float.parseFloat(parts[2]), Float.parseFloat(parts[3])), Boolean.parseBoolean(parts[4]));
		new_j.getLabel().setText(parts[5]);
		new_j.getLabel().moveLabel(Position.parsePositon(parts[6]), Direction.parseDirection(parts[7]));
	}

	//bend,saveid,x,y
	private static void buildBend(String[] parts) throws Exception{
		new Bend(parts[1], new Point(Float.parseFloat(parts[2]), Float.parseFloat(parts[3])));
	}

	//station,saveid,label,pos,dir
	private static void buildStation(String[] parts) throws Exception{
		Station new_s = new Station(parts[1]);
		new_s.getLabel().setText(parts[2]);
		new_s.getLabel().moveLabel(Position.parsePositon(parts[3]), Direction.parseDirection(parts[4]));

	}

	//line,r~g~b,saveids…
	private static void buildLine(String[] parts) throws Exception{
		ArrayList<OnLine> points = new ArrayList<OnLine>();

		// Fields from index 2 onward are save IDs in path order. Each is matched by linear search
		// to the first object with that ID, and an ID with no match is skipped.
		for (int i=2;i<parts.length;i++) {
			String ref = parts[i];
			for (OnLine o:Schematic.getAllOnline()) {
				if (((SchemaObject)o).getSaveID().equals(ref)) {
					points.add(o);
					break;
				}
			}
		}
		// The colour field splits on '~', so "255~0~0" becomes {255, 0, 0}.
		String[] colour = parts[1].split("~");
		int[] rgb = new int[3];
		for (int i=0;i<3;i++) {
			rgb[i] = Integer.parseInt(colour[i]);
		}
	
		new Line(rgb, points);
	}

	private static void postPro() {
		Schematic.checkForParallels();
	}

	//this returns the list of saved .ss3 files available on the device
	public static ArrayList<String> getFileList() {
	
		File mainDirectory = Environment.getExternalStorageDirectory();
		
		File ssDirectory = new File(mainDirectory+"/SchemaSketch");

		//create SchemaSketch directory if necessary
		if (!ssDirectory.exists()){ 
			ssDirectory.mkdir();
		}
		
		ArrayList<String> files = new ArrayList<String>();
		
		//go through files and add all the .ss3 ones
		
		try {
			// If list() fails or returns null, the exception is swallowed and only the Examples
			// entry is returned.
			for (String s:ssDirectory.list()) {
				if (s.endsWith(".ss3")) {
					files.add(s);
				}
			}
		}catch (Exception e){
			//do nothing if can't read contents of directory
		}
	
		//add examples directory
		files.add("Examples");
		
		
		// Examples is always the last entry, so the returned list is never empty.
		return files;
	}

}
