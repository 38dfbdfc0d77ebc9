/*
 * Checks alignment in move mode using the test base's stroke, circle and wheel helpers, then reads
 * where the junctions end up. Each test draws lines in draw mode and switches with the EDIT menu.
 * It then flicks the wheel to choose an alignment, loops a circle stroke round the ends to select
 * them, and flicks again to apply it. Selected junctions slide along their own line's slope rather
 * than straight across, and a junction on an upright or level line keeps its place.
 */
package dan.schemasketch;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Schematic;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 11's Alignment: a closed stroke selects junctions, the wheel lines them up along their lines. */
public class AlignmentTest extends UserTestBase {

    /**
     * Every wheel gesture starts at this one spot, so each option is reached only by the direction
     * and length of the flick.
     */
    private static final float WHEEL_X = 250, WHEEL_Y = 350;

    /**
     * Lines keep the order they were drawn in, so index 0 is the first stroke's line; the node is
     * cast because these tests only ask for junction ends.
     */
    private Junction end(int line, boolean start) {
        Line l = Schematic.getLines().get(line);
        return (Junction) (start ? l.getStart() : l.getEnd());
    }

    private static void assertAt(float x, float y, Junction j) {
        assertEquals(x, j.getCenter().x, 0.01);
        assertEquals(y, j.getCenter().y, 0.01);
    }

    /**
     * Redraws straight after the loop, so the draw pass runs with the selection in place before
     * the next wheel flick uses it.
     */
    private void select(float cx, float cy, float r) {
        stroke(circle(cx, cy, r));
        drawScreen();
    }

    @Test
    public void loopedJunctionsSlideAlongTheirLinesToOneXThenOneY() {
        stroke(straight(50, 150, 100, 250));
        stroke(straight(200, 100, 150, 250));
        Junction left = end(0, true), right = end(1, true);
        menu(EDIT);

        // Worked through: the target x is 125, the mean of the starts' 50 and 200. The left line
        // has slope 2, so moving 75 right moves it 150 down to y 300. The right line has slope -3,
        // so moving 75 left takes it to y 100 + 225 = 325.
        wheel(WHEEL_X, WHEEL_Y, 60, 0);
        select(125, 125, 100);
        wheel(WHEEL_X, WHEEL_Y, 60, 0);
        assertAt(125, 300, left);
        assertAt(125, 325, right);

        // The target y is now 312.5, the mean of 300 and 325. Left moves 12.5 down on slope 2, so
        // x goes to 125 + 6.25. Right moves 12.5 up on slope -3, so x goes back to 125 + 12.5/3 ≈
        // 129.17, which is the same as 150 - 62.5/3.
        wheel(WHEEL_X, WHEEL_Y, 0, -60);
        select(125, 312, 40);
        wheel(WHEEL_X, WHEEL_Y, -60, 0);
        assertAt(131.25f, 312.5f, left);
        assertEquals(312.5f, right.getCenter().y, 0.01);
        assertEquals(150 - 62.5f / 3, right.getCenter().x, 0.01);

        // Done gives back the first wheel, whose top is To Grid.
        wheel(WHEEL_X, WHEEL_Y, 0, 60);
        wheel(WHEEL_X, WHEEL_Y, 0, -60);
        // Adding the two remainders checks both at once, since the coordinates here stay positive
        // and neither remainder can be negative.
        assertEquals(0, left.getCenter().x % 5 + left.getCenter().y % 5, 0);
    }

    @Test
    public void aJunctionOnAnUprightOrLevelLineStaysWhereItIs() {
        stroke(straight(100, 100, 100, 250));
        stroke(straight(200, 100, 300, 150));
        stroke(straight(50, 330, 150, 330));
        Junction top = end(0, true), bottom = end(0, false), sloped = end(1, true), level = end(2, true);
        menu(EDIT);

        // The target x is 150, the mean of 100 and 200, yet top stays put because it is on an
        // upright line. The sloped end (slope 0.5) moves 50 left and so 25 up, to y 75.
        wheel(WHEEL_X, WHEEL_Y, 60, 0);
        select(150, 100, 70);
        wheel(WHEEL_X, WHEEL_Y, 60, 0);
        assertAt(100, 100, top);
        assertAt(150, 75, sloped);
        drawScreen();

        // The loop takes level (50,330) and bottom (100,250), and the target y is their mean, 290.
        // Level lies on a level line and stays put, while bottom slides up its upright line with x
        // unchanged.
        wheel(WHEEL_X, WHEEL_Y, 0, -60);
        select(75, 290, 60);
        wheel(WHEEL_X, WHEEL_Y, -60, 0);
        assertAt(50, 330, level);
        assertAt(100, 290, bottom);
        drawScreen();

        // Back to drawing without Done: the loop is not part of the next stroke.
        menu(EDIT);
        stroke(straight(50, 400, 250, 400));
        // Four lines and a start exactly where drawn show that the earlier selection loop neither
        // joined the new stroke nor moved its end.
        assertEquals(4, Schematic.getLines().size());
        assertAt(50, 400, end(3, true));
    }
}
