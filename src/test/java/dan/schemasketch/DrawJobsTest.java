package dan.schemasketch;

import android.view.Menu;
import android.view.ViewGroup;

import dan.schemasketch.diagram.Bend;
import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.enums.Colour;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 1-6: start, and the strokes that the recogniser turns into lines, junctions, stations and bends. */
public class DrawJobsTest extends UserTestBase {

    /**
     * The title names both the mode and the tool, and the drawing view must fill the activity's
     * whole content area.
     */
    @Test
    public void startShowsTheDrawingViewAndTheMenu() {
        assertEquals("SchemaSketch (3.2) - Draw (Pen)", main.getTitle().toString());
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals(content.getWidth(), view.getWidth());
        assertEquals(content.getHeight(), view.getHeight());

        // A RoboMenu lets the activity's own create and prepare callbacks fill a menu in the test.
        // Only visible items are compared, in order, so hidden items never count.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                shown.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Colour", "Eraser", "Clear All", "Optimise", "Load/Save", "Mode: Move"), shown);
    }

    @Test
    public void aLongStraightStrokeIsALineBetweenHiddenJunctions() {
        // A 200 px level stroke in the default colour gives one grey line whose online list holds
        // just its two end junctions, both hidden.
        stroke(straight(50, 100, 250, 100));

        Line line = Schematic.getLines().get(0);
        assertArrayEquals(Colour.GREY.getRGB(), line.getColour());
        assertEquals(2, line.getOnline().size());
        Junction start = (Junction) line.getStart(), end = (Junction) line.getEnd();
        assertFalse(start.isVisible() || end.isVisible());
        assertEquals(50, start.getCenter().x, 0.01);
        assertEquals(250, end.getCenter().x, 0.01);
    }

    @Test
    public void sameColourLinesMeetingAtAnEndJoinIntoOne() {
        // The second stroke starts within (2,1) px of the first one's end. Because both are grey
        // they join into one line, and only its two outer ends remain junctions.
        stroke(straight(50, 100, 250, 100));
        stroke(straight(252, 101, 252, 300));

        assertEquals(1, Schematic.getLines().size());
        Line line = Schematic.getLines().get(0);
        assertEquals(3, line.getOnline().size());
        // The hidden junction where they met became a bend.
        assertTrue(line.getOnline().get(1) instanceof Bend);
        assertEquals(2, Schematic.getJunctions().size());
    }

    @Test
    public void linesOfTwoColoursOnOneSegmentAreDrawnSideBySide() {
        // Pick 1 changes the colour, so the almost identical second stroke stays a separate line.
        // Its shared segment is recorded as one Parallel holding both lines.
        stroke(straight(50, 100, 250, 100));
        menu(COLOUR);
        pick(1);
        stroke(straight(51, 101, 249, 99));

        assertEquals(2, Schematic.getLines().size());
        assertEquals(1, Schematic.getParallels().size());
        assertEquals(2, Schematic.getParallels().get(0).getLines().size());
        // Drawing the screen with a parallel present fails the test if the side-by-side drawing
        // throws.
        drawScreen();
    }

    @Test
    public void aSmallCircleIsAJunctionInPlaceOfTheNodesItEncloses() {
        // The circle is centred 2 px in from the line's start and swallows the hidden start
        // junction. The visible junction that replaces it keeps the count at two and sits within 1
        // px of the circle's centre.
        stroke(straight(50, 100, 250, 100));
        Junction hidden = (Junction) Schematic.getLines().get(0).getStart();
        stroke(circle(52, 100, 15));

        Junction junction = (Junction) Schematic.getLines().get(0).getStart();
        assertTrue(junction.isVisible());
        assertFalse(Schematic.getJunctions().contains(hidden));
        assertEquals(2, Schematic.getJunctions().size());
        assertEquals(52, junction.getCenter().x, 1);
        assertEquals(100, junction.getCenter().y, 1);
    }

    @Test
    public void aShortTickNearALineIsAStationOnIt() {
        // A 20 px upright tick, 10 to 30 px below the line's midpoint, is placed on the line
        // between its two ends, which makes it online entry 1.
        stroke(straight(50, 100, 250, 100));
        stroke(straight(150, 110, 150, 130));
        assertEquals(1, Schematic.getStations().size());
        Station station = Schematic.getStations().get(0);
        assertSame(station, Schematic.getLines().get(0).getOnline().get(1));

        // A tick with no line within 25 px is dropped.
        stroke(straight(150, 300, 150, 320));
        assertEquals(1, Schematic.getStations().size());
    }

    @Test
    public void aShortSharpTurnOnALineIsABend() {
        // The bend from the hairpin lands on the line itself, at y 100, between the two ends.
        stroke(straight(50, 100, 250, 100));
        stroke(hairpin(150, 100));

        Bend bend = Schematic.getBends().get(0);
        assertSame(bend, Schematic.getLines().get(0).getOnline().get(1));
        assertEquals(100, bend.getCenter().y, 0.01);
    }

    @Test
    public void aLongWavyStrokeIsNotRecognised() {
        // Twenty-one points step 10 px right from x 50 to 250 while swapping between y 200 and
        // 220, which gives a long stroke full of turns.
        float[] wavy = new float[42];
        for (int i = 0; i <= 20; i++) {
            wavy[2 * i] = 50 + 10 * i;
            wavy[2 * i + 1] = 200 + (i % 2) * 20;
        }
        stroke(wavy);

        // A rejected stroke shows only a toast and leaves the lines and junctions empty.
        assertEquals("Not Recognised", toast());
        assertTrue(Schematic.getLines().isEmpty() && Schematic.getJunctions().isEmpty());
    }
}
