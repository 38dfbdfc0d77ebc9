/*
 * Checks the rules beneath the drawing jobs: what the recogniser makes of raw paths, how close an
 * end or bend must be to snap, when a join keeps a junction or makes a bend, and how steps are
 * counted along a closed line. The first test calls Recogniser directly on paths built here. The
 * rest go through strokes and read Schematic's shared lists.
 */
package dan.schemasketch;

import dan.schemasketch.diagram.Bend;
import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.enums.ObjectType;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.main.MyPath;
import dan.schemasketch.main.Recogniser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules under jobs 2-6: recognition, snapping, joins and distances along a line. */
public class DrawRulesTest extends UserTestBase {

    /**
     * Builds the path straight from x,y pairs without any touch handling, so xy must hold an even
     * number of values.
     */
    private static MyPath path(float... xy) {
        MyPath p = new MyPath();
        for (int i = 0; i < xy.length; i += 2)
            p.addPoint(xy[i], xy[i + 1]);
        return p;
    }

    @Test
    public void recogniserBranchesForShortStrokes() {
        // Straight enough wins over a sharp turn: a narrow tick is a station.
        assertEquals(ObjectType.STATION, Recogniser.recogniseThis(path(0, 0, 10, 10, 20, 0)));
        // Neither straight, sharp nor round enough.
        assertEquals(ObjectType.UNRECOGNISED, Recogniser.recogniseThis(path(circle(0, 0, 6))));
        // A single point has no length.
        assertEquals(ObjectType.UNRECOGNISED, Recogniser.recogniseThis(path(5, 5)));
    }

    @Test
    public void anEndSnapsToANodeWithin3PxOnly() {
        // Pick 2 makes the next two lines a colour other than grey. The first starts 3 px from the
        // grey end at x 250 and snaps onto that junction. The second starts 4 px from the first's
        // end at x 253, so it stays apart. That leaves five junctions: the grey start, the shared
        // node, the first's end, and both ends of the second.
        stroke(straight(50, 100, 250, 100));
        menu(COLOUR);
        pick(2);
        stroke(straight(253, 100, 253, 300));
        stroke(straight(257, 300, 257, 400));

        Line grey = Schematic.getLines().get(0), first = Schematic.getLines().get(1), second = Schematic.getLines().get(2);
        assertSame(grey.getEnd(), first.getStart());
        assertNotSame(first.getEnd(), second.getStart());
        assertEquals(5, Schematic.getJunctions().size());
    }

    @Test
    public void aBendMoreThan3PxFromEveryLineIsDropped() {
        stroke(straight(50, 100, 250, 100));
        // The hairpin's turn is 7 px off the line, past the 3 px reach, so no bend is kept and the
        // line still holds only its ends.
        stroke(hairpin(150, 107));
        assertTrue(Schematic.getBends().isEmpty());
        assertEquals(2, Schematic.getLines().get(0).getOnline().size());
    }

    @Test
    public void aVisibleJunctionWhereLinesJoinStaysAJunction() {
        stroke(straight(50, 100, 250, 100));
        stroke(circle(250, 100, 15));
        // Drawn towards the first line: its end meets the first line's end, which is reversed.
        stroke(straight(250, 300, 250, 100));

        // The circle makes the grey end visible. The upright stroke ends there and joins the grey
        // line, which is then read from (250,300) to (50,100). The visible node stays a junction
        // at entry 1 instead of turning into a bend.
        assertEquals(1, Schematic.getLines().size());
        Line line = Schematic.getLines().get(0);
        assertTrue(Schematic.getBends().isEmpty());
        assertTrue(((Junction) line.getOnline().get(1)).isVisible());
        assertEquals(300, line.getStart().getCenter().y, 0.01);
        assertEquals(50, line.getEnd().getCenter().x, 0.01);
    }

    @Test
    public void aClosedLoopOfHiddenJunctionsBecomesBendsAndMeasuresTheShortWayRound() {
        // The four sides of a square end where they began, so every corner joins and the single
        // line closes on itself with only bends left.
        stroke(straight(50, 100, 250, 100));
        stroke(straight(250, 100, 250, 300));
        stroke(straight(250, 300, 50, 300));
        stroke(straight(50, 300, 50, 100));

        assertEquals(1, Schematic.getLines().size());
        Line loop = Schematic.getLines().get(0);
        assertTrue(loop.isLooping());
        assertEquals(5, loop.getOnline().size());
        assertTrue(Schematic.getJunctions().isEmpty());
        assertEquals(4, Schematic.getBends().size());

        OnLine first = loop.getOnline().get(0), second = loop.getOnline().get(1), last = loop.getOnline().get(3);
        // In the five-entry loop, entries 3 and 0 are one step apart across the closing point, and
        // entries 1 and 3 are two steps apart.
        assertEquals(1, loop.getDistance(first, last, true));
        assertEquals(1, loop.getDistance(last, first, false));
        assertEquals(2, loop.getDistance(second, last, true));

        // The tick crosses the top side at x 150, between the first corner and the next, so it
        // becomes entry 1 and pushes the later entries up by one.
        stroke(straight(150, 90, 150, 110));
        OnLine station = loop.getOnline().get(1);
        // From the station back to the first entry is one step either way, but it comes out as -1
        // with the flag true and 1 with it false. After the shift, entry 4 holds the corner that
        // entry 3 held before.
        assertEquals(-1, loop.getDistance(station, first, true));
        assertEquals(1, loop.getDistance(station, first, false));
        assertEquals(1, loop.getDistance(loop.getOnline().get(4), first, false));
    }
}
