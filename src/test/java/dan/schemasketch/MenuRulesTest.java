/*
 * Tests the rules under the menu jobs by calling Schematic, Optimiser and OptionsWheel directly as
 * well as through strokes. It covers how erasing a segment splits lines, how parallel lines share
 * stations, parsing a hand-written .ss3 file, settling grid cells that two nodes want, and mapping
 * a finger position on the wheel to an option. Erasing and snapping work on Schematic's shared
 * static lists, so each test's setup fixes the indices it reads.
 */
package dan.schemasketch;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import dan.schemasketch.diagram.Bend;
import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.enums.Direction;
import dan.schemasketch.enums.Position;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.layout.Optimiser;
import dan.schemasketch.misc.OptionsWheel;
import dan.schemasketch.misc.OptionsWheel.Option;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Point;

import org.junit.Test;

import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules under jobs 9-15: line splits, parallels, the .ss3 format, grid snapping and the wheel. */
public class MenuRulesTest extends UserTestBase {

    @Test
    public void erasingASegmentSplitsItsLinesAndDropsOrphans() {
        stroke(straight(50, 100, 150, 100));
        stroke(straight(150, 100, 250, 100));
        stroke(straight(250, 100, 250, 300));
        stroke(straight(200, 90, 200, 110));
        Line grey = Schematic.getLines().get(0);
        // The three grey strokes join into one line, and the tick at x 200 sits between the bends
        // at x 150 and 250. That gives the order a, b, station, c, d.
        OnLine a = grey.getOnline().get(0), b = grey.getOnline().get(1), c = grey.getOnline().get(3), d = grey.getOnline().get(4);

        // Erasing b–c drops the station between them and splits the line. The original keeps a–b,
        // and a new line of the same colour takes c–d.
        Schematic.eraseLineSegment(new Pair<Movable, Movable>((Movable) b, (Movable) c));
        assertEquals(Arrays.asList(a, b), grey.getOnline());
        Line rest = Schematic.getLines().get(1);
        assertEquals(Arrays.asList(c, d), rest.getOnline());
        assertArrayEquals(grey.getColour(), rest.getColour());
        assertTrue(Schematic.getStations().isEmpty());

        // A segment that two lines share goes from both, with its parallel.
        menu(COLOUR);
        pick(1);
        stroke(straight(50, 100, 150, 100));
        assertEquals(1, Schematic.getParallels().size());
        // The a–b segment was the whole of both the grey and the red line, so both lines go, and
        // with them the parallel, junction a and bend b. What is left is c–d, with c still a bend.
        Schematic.eraseLineSegment(new Pair<Movable, Movable>((Movable) a, (Movable) b));
        assertEquals(Arrays.asList(rest), Schematic.getLines());
        assertTrue(Schematic.getParallels().isEmpty());
        assertEquals(Arrays.asList(d), Schematic.getJunctions());
        assertEquals(Arrays.asList(c), Schematic.getBends());
    }

    @Test
    public void aSegmentNamedAgainstItsLineStillHoldsItsStations() {
        stroke(straight(50, 100, 250, 100));
        stroke(straight(120, 90, 120, 110));
        stroke(straight(180, 90, 180, 110));
        Line line = Schematic.getLines().get(0);
        Pair<Movable, Movable> backwards = new Pair<Movable, Movable>((Movable) line.getEnd(), (Movable) line.getStart());

        // Named end first, the segment still finds both stations, listed in the order met from
        // that end: x 180, then x 120.
        assertEquals(Arrays.asList(line.getOnline().get(2), line.getOnline().get(1)), Schematic.getStationsOnSegment(backwards));
        Schematic.eraseLineSegment(backwards);
        assertTrue(Schematic.getStations().isEmpty());
    }

    @Test
    public void parallelLinesShareTheSegmentsStationsInTrackOrder() {
        stroke(straight(50, 100, 250, 100));
        stroke(straight(120, 90, 120, 110));
        stroke(straight(180, 90, 180, 110));
        Station first = Schematic.getStations().get(0), second = Schematic.getStations().get(1);
        menu(COLOUR);
        pick(1);
        // Drawn the other way round.
        stroke(straight(250, 100, 50, 100));

        // The red stroke runs right to left over the same segment. It takes both stations in its
        // own travel order, and each station now belongs to two lines.
        Line grey = Schematic.getLines().get(0), red = Schematic.getLines().get(1);
        assertEquals(Arrays.asList(grey.getStart(), first, second, grey.getEnd()), grey.getOnline());
        assertEquals(Arrays.asList(grey.getEnd(), second, first, grey.getStart()), red.getOnline());
        assertEquals(2, first.getLines().size());
        assertEquals(1, Schematic.getParallels().size());
    }

    @Test
    public void anSs3FileParsesEachRowAndSkipsUnknownIds() throws Exception {
        // Each row is comma-separated with its kind first. A junction row holds id, x, y, visible
        // flag, label text and label position, then one more field. A station row has no
        // coordinates: its label text comes first and its label direction last. The row of another
        // kind does not stop the load.
        writeSs3("hand.ss3", "junction,j1,50.0,100.0,true,West,NORTH,EAST\n"
                + "junction,j2,250.0,100.0,false,,SOUTH,EAST\n"
                + "bend,b1,150.0,150.0\n"
                + "station,s1,Halt,EAST,NORTH\n"
                + "comment,anything\n"
                + "line,255~0~0,j1,s1,b1,zz,j2\n");
        menu(LOADSAVE);
        press(BUTTON_POSITIVE);
        pick(items().indexOf("hand.ss3"));

        Junction west = Schematic.getJunctions().get(0), east = Schematic.getJunctions().get(1);
        Bend bend = Schematic.getBends().get(0);
        Station halt = Schematic.getStations().get(0);
        assertTrue(west.isVisible());
        assertFalse(east.isVisible());
        assertEquals("West", west.getLabel().getText());
        assertSame(Position.NORTH, west.getLabel().getPosition());
        assertEquals(150, bend.getCenter().y, 0);
        assertEquals("Halt", halt.getLabel().getText());
        assertSame(Direction.NORTH, halt.getLabel().getDirection());
        Line line = Schematic.getLines().get(0);
        assertArrayEquals(new int[] {255, 0, 0}, line.getColour());
        // The id zz matches no row, so the line keeps only the four known nodes, in the order the
        // row lists them.
        assertEquals(Arrays.asList(west, halt, bend, east), line.getOnline());
    }

    @Test
    public void snapToGridGivesAContestedCellToTheNearerNode() {
        // None of these junctions is added to anything, yet snapToGrid moves them, so constructing
        // a junction is enough for the optimiser to find it.
        Junction kept = new Junction(new Point(101, 101), true);
        Junction moved = new Junction(new Point(102, 102), true);
        Junction displaced = new Junction(new Point(199, 199), true);
        Junction taker = new Junction(new Point(200.5f, 200), true);

        Optimiser.snapToGrid();
        assertEquals(100, kept.getCenter().x, 0);
        assertEquals(100, kept.getCenter().y, 0);
        // Both kept and moved want cell (100,100), and kept is nearer (√2 against 2√2), so moved
        // goes to (105,100), 3.6 px away.
        assertEquals(105, moved.getCenter().x, 0);
        assertEquals(100, moved.getCenter().y, 0);
        assertEquals(200, taker.getCenter().x, 0);
        assertEquals(200, taker.getCenter().y, 0);
        // Displaced, at √2 from (200,200), loses that cell to taker, which is 0.5 px from it, and
        // ends up at (200,195).
        assertEquals(200, displaced.getCenter().x, 0);
        assertEquals(195, displaced.getCenter().y, 0);
    }

    /**
     * The chosen option is worked out while drawing, so a 300 by 300 bitmap canvas is drawn on
     * before getLastOption is read.
     */
    private static Option optionAt(OptionsWheel wheel, float dx, float dy) {
        wheel.setFingerPos(new Point(wheel.getCenter().x + dx, wheel.getCenter().y + dy));
        wheel.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        return wheel.getLastOption();
    }

    @Test
    public void theWheelPicksItsOptionByAngle() {
        OptionsWheel wheel = new OptionsWheel();
        wheel.setPos(new Point(150, 150));
        wheel.setVisible(true);

        // Offsets are measured from the wheel's centre with y growing downward, so 60 px up picks
        // Op1, and the options go clockwise through right, down and left.
        assertEquals(Option.Op1, optionAt(wheel, 0, -60));
        assertEquals(Option.Op2, optionAt(wheel, 60, 0));
        assertEquals(Option.Op3, optionAt(wheel, 0, 60));
        assertEquals(Option.Op4, optionAt(wheel, -60, 0));
        // On the diagonals: right at 45 degrees either way, bottom at 135, top at -135.
        assertEquals(Option.Op2, optionAt(wheel, 40, 40));
        assertEquals(Option.Op2, optionAt(wheel, 40, -40));
        assertEquals(Option.Op3, optionAt(wheel, -40, 40));
        assertEquals(Option.Op1, optionAt(wheel, -40, -40));
        // Inside the middle circle or beyond the rim, nothing.
        assertNull(optionAt(wheel, 10, 0));
        assertNull(optionAt(wheel, 0, -120));

        // Mode 1 puts the next four options at the same angles.
        wheel.setMode(1);
        assertEquals(Option.Op5, optionAt(wheel, 0, -60));
        assertEquals(Option.Op6, optionAt(wheel, 60, 0));
        assertEquals(Option.Op7, optionAt(wheel, 0, 60));
        assertEquals(Option.Op8, optionAt(wheel, -60, 0));
    }
}
