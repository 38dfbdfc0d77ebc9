/*
 * Loads the example map that ships with the app through the Load/Save dialogs and checks both its
 * contents and its placement. loadExample presses the load button, picks the Examples entry and
 * then the only example listed. Both tests share this path, and the second one runs it on a
 * landscape screen.
 */
package dan.schemasketch;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.main.Global;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: Load an example from the maps that the app ships. */
public class ExampleMapTest extends UserTestBase {

    /**
     * The list must hold exactly one example for pick(0) to mean that map.
     */
    private void loadExample() {
        menu(LOADSAVE);
        press(BUTTON_POSITIVE);
        pick(items().indexOf("Examples"));
        assertEquals(Arrays.asList("Millbrook"), items());
        pick(0);
    }

    @Test
    public void theExampleLoadsAsItsFileDescribesInsideTheScreen() {
        loadExample();

        // Seven junctions and four stations give the eleven labels. Each centre must lie strictly
        // inside the screen size held in Global, so loading scales the file's coordinates onto the
        // screen.
        assertEquals(3, Schematic.getLines().size());
        assertEquals(7, Schematic.getJunctions().size());
        assertEquals(4, Schematic.getStations().size());
        HashSet<String> labels = new HashSet<>();
        for (LabelObject o : Schematic.getAllLabelObjects()) {
            labels.add(o.getLabel().getText());
            assertTrue(o.getCenter().x > 0 && o.getCenter().x < Global.X_RES);
            assertTrue(o.getCenter().y > 0 && o.getCenter().y < Global.Y_RES);
        }
        assertEquals(new HashSet<>(Arrays.asList("North Hill", "Chapel Street", "West Pier", "Fishmarket", "Central",
                "Mill Lane", "East Gate", "Westfield", "Old Bridge", "Meadow Road", "South Park")), labels);
        // Passed through by one line alone, or by two on the same stretch: a station.
        for (Station s : Schematic.getStations())
            assertTrue(Arrays.asList("Chapel Street", "Fishmarket", "Mill Lane", "Meadow Road").contains(s.getLabel().getText()));
        // Central is shared by two lines, one Parallel marks the single stretch that two lines
        // share, and the line through North Hill holds six online entries.
        assertEquals(2, Schematic.getJunctionByName("Central").getLines().size());
        assertEquals(1, Schematic.getParallels().size());
        Line hill = Schematic.getJunctionByName("North Hill").getLines().get(0);
        assertEquals(6, hill.getOnline().size());
    }

    /**
     * The land qualifier gives a screen wider than it is tall, so the upright map is turned. North
     * Hill ends up to the right of South Park.
     */
    @Test
    @Config(qualifiers = "land")
    public void onAWideScreenTheUprightMapIsTurned() {
        loadExample();
        Junction north = Schematic.getJunctionByName("North Hill"), south = Schematic.getJunctionByName("South Park");
        assertTrue(north.getCenter().x > south.getCenter().x);
        // Central stands above Old Bridge in the file: turned, they stand side by side.
        assertEquals(Schematic.getJunctionByName("Central").getCenter().y, Schematic.getJunctionByName("Old Bridge").getCenter().y, 0.01);
    }
}
