/*
 * Writes the current Schematic as an SVG file under SchemaSketch/SVG on external storage.
 * graphToSVG builds the whole document as one string, and the result is reported to the user
 * through the callback.
 */
package dan.schemasketch.io;

import android.os.Environment;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Parallel;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.Main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * 
 * SVG Export functionality
 * 
 */
public abstract class SVGExport{

	/**
	 * mkdirs also creates missing parent folders. ".svg" is appended unless already present, an
	 * existing file is overwritten, and failures are reported through showMsg rather than thrown.
	 */
	public static void export(String fileName, Main callback) {
		File mainDirectory = Environment.getExternalStorageDirectory();

		File ssDirectory = new File(mainDirectory+"/SchemaSketch/SVG");

		if (!ssDirectory.exists()){ 
			ssDirectory.mkdirs();
		}

		File file;

		if (fileName.endsWith(".svg")) {
			file = new File(ssDirectory, fileName);
		} else {
			file = new File(ssDirectory, fileName + ".svg");
		}

		try
		{
			FileWriter writer = new FileWriter(file, false);
			BufferedWriter out = new BufferedWriter(writer);

			String dump = graphToSVG();
			out.write(dump);
			out.close();

			callback.showMsg("File saved: \"" + file+"\"");
		}
		catch (Exception e)
		{
			callback.showMsg("File not saved: " + e.getMessage());
		}

	}

	private static String graphToSVG() {
		
		StringBuilder graphString = new StringBuilder();

		graphString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		graphString.append("<!-- Generator: SchemaSketch v" + Global.VERSION + " -->\n");
		graphString.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");
		graphString.append("<svg>\n");
		
		// SVG paints later elements over earlier ones, so lines are drawn first, then parallels,
		// junctions and stations, with labels on top.
		for (Line l:Schematic.getLines()) {
			graphString.append(l.toSvgString());
		}

		for (Parallel p:Schematic.getParallels()) {
			graphString.append(p.toSvgString());
		}

		for (Junction j:Schematic.getJunctions()) {
			graphString.append(j.toSvgString());
		}

		for (Station s:Schematic.getStations()) {
			graphString.append(s.toSvgString());
		}

		//only labels with text are exported
		for (LabelObject lo:Schematic.getAllLabelObjects()) {
			// Because of trim, a label made only of spaces also counts as empty.
			if (!lo.getLabel().getText().trim().equals("")) {
				graphString.append(lo.getLabel().toSvgString());
			}
		}

		graphString.append("</svg>\n");
		
		return graphString.toString();
	}

}
