/*
 * Runs the menu jobs end to end. Each test strokes or taps the view, presses menu items and dialog
 * buttons through the test base, and then checks Schematic's shared lists, the activity title or
 * the latest toast. The helpers set up a shared diagram, switch to move mode, check grid
 * positions, and wait for the optimiser. The optimiser finishes asynchronously and reports its end
 * only through a toast and by closing its progress dialog.
 */
package dan.schemasketch;

import android.app.Dialog;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Parallel;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.enums.Colour;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Quad;

import org.junit.Test;

import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-15: labels, colours, eraser, moving, the options wheel, Clear All, Optimise, Save and Load. */
public class MenuJobsTest extends UserTestBase {

    /** A grey line from (50,100) to (250,100) with a visible junction at its right end and a station. */
    private Junction drawLineWithJunctionAndStation() {
        stroke(straight(50, 100, 250, 100));
        stroke(circle(250, 100, 15));
        stroke(straight(150, 90, 150, 110));
        // Entry 1 is taken by the station, so the line's end is the junction that the circle made
        // visible at (250,100).
        return (Junction) Schematic.getLines().get(0).getEnd();
    }

    /**
     * Checking the title makes a failed switch show up here, not in a later assertion.
     */
    private void moveMode() {
        menu(EDIT);
        assertEquals("SchemaSketch (3.2) - Move (Grabber)", main.getTitle().toString());
    }

    /**
     * The grid is 5 px, and the 0.001 tolerance absorbs float error in the remainders.
     */
    private static void assertOnGrid(Movable m) {
        assertEquals(0, m.getCenter().x % 5, 0.001);
        assertEquals(0, m.getCenter().y % 5, 0.001);
    }

    @Test
    public void tappingANodeLabelsIt() {
        Junction junction = drawLineWithJunctionAndStation();
        Point c = junction.getCenter();

        // Typed text is trimmed before it is stored. The label's first box corner must fall within
        // 20 px of the node vertically and 40 px horizontally, so the label is placed next to its
        // node.
        tap(c.x, c.y);
        assertEquals("Label", shadowOf(dialog()).getTitle().toString());
        type("  Central ");
        assertEquals("Central", junction.getLabel().getText());
        Quad<Point, Point, Point, Point> box = junction.getLabel().getLabelBoundingBox();
        assertTrue(Math.abs(box.first.y - c.y) < 20 && Math.abs(box.first.x - c.x) < 40);

        // Cancel discards what was typed into the field, so the old label stays.
        tap(c.x, c.y);
        input().setText("Other");
        press(BUTTON_NEGATIVE);
        assertEquals("Central", junction.getLabel().getText());

        // Spaces alone trim to an empty string, which clears the label rather than keeping
        // "Central".
        tap(c.x, c.y);
        type("   ");
        assertEquals("", junction.getLabel().getText());
    }

    @Test
    public void aPickedColourIsUsedForTheNextLine() {
        // The list order is fixed, so pick 3 is Blue, and the toast echoes the name that was
        // picked.
        menu(COLOUR);
        assertEquals(Arrays.asList("Grey", "Red", "Green", "Blue", "Yellow"), items());
        pick(3);
        assertEquals("Blue", toast());

        stroke(straight(50, 100, 250, 100));
        assertArrayEquals(Colour.BLUE.getRGB(), Schematic.getLines().get(0).getColour());
    }

    @Test
    public void theEraserRemovesWhatItCrosses() {
        stroke(straight(50, 100, 250, 100));
        stroke(straight(100, 90, 100, 110));
        menu(ERASE);
        assertEquals("SchemaSketch (3.2) - Draw (Eraser)", main.getTitle().toString());

        // The station sits halfway along, where the eraser crosses the line.
        stroke(straight(150, 80, 150, 120));
        // The toast counts two removals, yet the lines, stations and junctions all end up empty.
        assertEquals("2 objects removed", toast());
        assertTrue(Schematic.getLines().isEmpty() && Schematic.getStations().isEmpty() && Schematic.getJunctions().isEmpty());

        // ERASE toggles the tool between eraser and pen, and the tool is kept apart from the mode,
        // as the Move (Eraser) title shows.
        menu(ERASE);
        assertEquals("Pen", toast());
        assertEquals("SchemaSketch (3.2) - Draw (Pen)", main.getTitle().toString());
        moveMode();
        menu(ERASE);
        assertEquals("SchemaSketch (3.2) - Move (Eraser)", main.getTitle().toString());
        menu(ERASE);
        assertEquals("Grabber", toast());
    }

    @Test
    public void aDraggedJunctionTakesItsLinesAndStationsAlong() {
        Junction junction = drawLineWithJunctionAndStation();
        Station station = Schematic.getStations().get(0);
        Point c = junction.getCenter();
        moveMode();

        // The drag starts 2 px off the centre, yet the junction ends exactly at the finger's last
        // point, (290,200). The station, midway along, follows to y 150, halfway between 100 and
        // 200.
        stroke(c.x + 2, c.y + 2, c.x + 20, c.y + 40, c.x + 40, c.y + 80, c.x + 40, c.y + 100);
        assertEquals(c.x + 40, junction.getCenter().x, 0.01);
        assertEquals(c.y + 100, junction.getCenter().y, 0.01);
        assertEquals(150, station.getCenter().y, 1);

        // In move mode, EDIT switches back to draw mode and resets the tool to the pen.
        menu(EDIT);
        assertEquals("SchemaSketch (3.2) - Draw (Pen)", main.getTitle().toString());
    }

    @Test
    public void theWheelSnapsToGridAndRemovesLabels() {
        // The tilted stroke leaves both ends off the grid. An upward flick snaps every movable
        // object, and a downward flick clears labels, West's included.
        stroke(straight(52, 101, 248, 98));
        Junction junction = (Junction) Schematic.getLines().get(0).getStart();
        junction.getLabel().setText("West");
        moveMode();

        wheel(200, 300, 0, -60);
        for (Movable m : Schematic.getAllMovable())
            assertOnGrid(m);

        wheel(200, 300, 0, 60);
        assertEquals("", junction.getLabel().getText());
    }

    @Test
    public void markParallelsTogglesTheSegmentsAStrokeCrosses() {
        stroke(straight(50, 100, 250, 100));
        moveMode();

        // A left flick arms the parallel marking, and the next stroke toggles each segment it
        // crosses.
        wheel(200, 300, -60, 0);
        stroke(straight(150, 80, 150, 120));
        assertEquals("1 added, 0 removed", toast());
        assertEquals(1, Schematic.getDesiredParallels().size());

        // Crossing the same segment again at x 120 removes the mark added before, so the toast
        // counts one removal.
        wheel(200, 300, -60, 0);
        stroke(straight(120, 80, 120, 120));
        assertEquals("0 added, 1 removed", toast());
        assertTrue(Schematic.getDesiredParallels().isEmpty());
    }

    @Test
    public void clearAllAsksFirstAndForgetsTheFileName() {
        // Saving as "kept" sets a current file name, which Clear All must later forget.
        stroke(straight(50, 100, 250, 100));
        menu(LOADSAVE);
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE);
        type("kept");

        // Choosing no keeps the diagram, and only yes clears it.
        menu(CLEAR);
        press(BUTTON_NEGATIVE);
        assertEquals(1, Schematic.getLines().size());

        menu(CLEAR);
        press(BUTTON_POSITIVE);
        assertTrue(Schematic.getLines().isEmpty() && Schematic.getJunctions().isEmpty());
        menu(LOADSAVE);
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE);
        // After Clear All, the save dialog's field opens empty instead of showing "kept".
        assertEquals("", input().getText().toString());
    }

    /**
     * Waits up to 1200 rounds of 50 ms, about a minute, and calls idle each round so queued work
     * can show its toast. The final assertion reports the last toast if the wait ran out.
     */
    private void waitForToast(String start) throws InterruptedException {
        for (int i = 0; i < 1200 && (toast() == null || !toast().startsWith(start)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(toast(), toast().startsWith(start));
    }

    @Test
    public void optimiseMovesNodesOntoTheGrid() throws Exception {
        // The grey and the red line share the segment from (248,98) to (201,303), which gives the
        // one parallel checked later. The circle at (248,98) makes that node visible.
        stroke(straight(52, 101, 248, 98));
        stroke(straight(248, 98, 201, 303));
        stroke(circle(248, 98, 15));
        stroke(straight(150, 90, 150, 110));
        menu(COLOUR);
        pick(1);
        stroke(straight(248, 98, 201, 303));
        // A junction on no line is laid out with the rest.
        stroke(circle(100, 300, 15));
        Junction junction = Schematic.getJunctions().get(0);
        junction.getLabel().setText("Top");

        // The test first checks the progress dialog's title, then waits for the finish toast. Only
        // after that are the dialog, the grid and the parallels checked.
        menu(OPTIMISE);
        Dialog progress = dialog();
        assertEquals("Optimising", shadowOf(progress).getTitle().toString());
        waitForToast("Optimiser finished in ");
        assertFalse(progress.isShowing());
        for (Movable m : Schematic.getAllMovable())
            assertOnGrid(m);
        // Side-by-side lines follow the nodes that are left.
        assertEquals(1, Schematic.getParallels().size());
        for (Parallel p : Schematic.getParallels())
            assertTrue(Schematic.getAllMovable().containsAll(Arrays.asList(p.m1, p.m2)));
    }

    @Test
    public void aLoadedBendThatNoLineHoldsDoesNotStopTheOptimiser() throws Exception {
        // West's label starts on its line, so it is moved off it once the optimiser places labels.
        writeSs3("loose.ss3", "junction,j1,50.0,100.0,true,West,EAST,EAST\n"
                + "junction,j2,250.0,100.0,true,,SOUTH,EAST\n"
                + "bend,b1,150.0,300.0\n"
                + "line,255~0~0,j1,j2\n");
        // The bend b1 is named in no line row, so no line holds it. The line row lists its colour
        // as three numbers split by ~, then the node ids in order.
        menu(LOADSAVE);
        press(BUTTON_POSITIVE);
        pick(items().indexOf("loose.ss3"));
        Junction west = Schematic.getJunctions().get(0);
        Line line = Schematic.getLines().get(0);
        // Before optimising, West's label box crosses the line's first drawable segment.
        // Afterwards it must clear it, which needs the optimiser to finish despite the loose bend.
        assertTrue(Functions.rectLineIntersect(west.getLabel().getLabelBoundingBox(), line.getDrawableSegments().get(0)));

        menu(OPTIMISE);
        waitForToast("Optimiser finished in ");
        assertFalse(Functions.rectLineIntersect(west.getLabel().getLabelBoundingBox(), line.getDrawableSegments().get(0)));
    }

    @Test
    public void stopEndsTheOptimiserEarly() throws Exception {
        // With an example loaded, the positive button on the progress dialog stops the run, and
        // the stop is reported by its own toast.
        menu(LOADSAVE);
        press(BUTTON_POSITIVE);
        pick(items().indexOf("Examples"));
        pick(0);

        menu(OPTIMISE);
        press(BUTTON_POSITIVE);
        waitForToast("Optimisation stopped.");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aSavedDiagramLoadsBackTheSame() {
        Junction junction = drawLineWithJunctionAndStation();
        junction.getLabel().setText("East");
        Schematic.getStations().get(0).getLabel().setText("Middle");
        menu(COLOUR);
        pick(1);
        stroke(straight(50, 100, 250, 100));
        menu(LOADSAVE);
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE);
        // A name that trims to blank is refused with a toast.
        type(" ");
        assertEquals("File not saved: Blank filename", toast());

        menu(LOADSAVE);
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE);
        type("map");
        // The file goes into a SchemaSketch folder, and the toast ends with the quoted path.
        assertTrue(toast().startsWith("File saved: ") && toast().endsWith("SchemaSketch/map.ss3\""));
        menu(CLEAR);
        press(BUTTON_POSITIVE);

        menu(LOADSAVE);
        press(BUTTON_POSITIVE);
        // Saved files are listed before the Examples entry.
        assertEquals(Arrays.asList("map.ss3", "Examples"), items());
        pick(0);
        // The reloaded diagram matches: both lines, their parallel, both junctions with East
        // second, and one station shared by the two lines. Each line holds start, station and end,
        // and the two colours differ in their second RGB part.
        assertEquals(2, Schematic.getLines().size());
        assertEquals(1, Schematic.getParallels().size());
        assertEquals(2, Schematic.getJunctions().size());
        assertEquals("East", Schematic.getJunctions().get(1).getLabel().getText());
        assertEquals(250, Schematic.getJunctions().get(1).getCenter().x, 1);
        Station station = Schematic.getStations().get(0);
        assertEquals("Middle", station.getLabel().getText());
        assertEquals(2, station.getLines().size());
        for (Line l : Schematic.getLines())
            assertEquals(3, l.getOnline().size());
        assertNotEquals(Schematic.getLines().get(0).getColour()[1], Schematic.getLines().get(1).getColour()[1]);
    }
}
