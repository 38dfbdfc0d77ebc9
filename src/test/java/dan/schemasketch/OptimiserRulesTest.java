/*
 * Checks optimiser rules that are private or static by first building a diagram through the
 * simulated strokes, menus and dialogs of UserTestBase, then reading a Criteria score or calling
 * an Optimiser method by reflection. Each test relies on startApp's reset, so Schematic's static
 * lists hold only what that test drew.
 */
package dan.schemasketch;

import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Label;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.layout.Criteria;
import dan.schemasketch.layout.LayoutVars;
import dan.schemasketch.layout.Optimiser;
import dan.schemasketch.misc.Point;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules under job 13 that the optimiser keeps to itself: parallels, bend clusters and label placement. */
public class OptimiserRulesTest extends UserTestBase {

    /**
     * Looks up the declared method by name and exact parameter types, opens its access, and
     * invokes it on a null receiver, so it only works for static methods; anything the method
     * throws arrives wrapped in an InvocationTargetException.
     */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Optimiser.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    @Test
    public void levelParallelsAgreeWhicheverWayTheyWereDrawn() {
        stroke(straight(50, 100, 250, 100));
        // Drawn right to left, the opposite way to the first line, so the score below must not
        // depend on stroke direction.
        stroke(straight(250, 200, 50, 200));
        menu(EDIT);
        wheel(200, 350, -60, 0);
        stroke(straight(150, 80, 150, 220));
        assertEquals(2, Schematic.getDesiredParallels().size());

        // The weights are set before the parallels criterion is computed, and an exact score of
        // zero is required.
        LayoutVars.setWeights();
        Criteria.parallels();
        assertEquals(0, Criteria.parallels, 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStraightRunOfTwoLinesIsOneBendClusterInTrackOrder() throws Exception {
        stroke(straight(100, 100, 200, 100));
        menu(COLOUR);
        pick(1);
        // Starts at the first line's start point and carries on leftwards, so the two lines share
        // point a and form one straight run b, a, c.
        stroke(straight(100, 100, 30, 100));
        Movable a = (Movable) Schematic.getLines().get(0).getStart(), b = (Movable) Schematic.getLines().get(0).getEnd();
        Movable c = (Movable) Schematic.getLines().get(1).getEnd();

        ArrayList<ArrayList<Movable>> clusters = (ArrayList<ArrayList<Movable>>) call("findBendClusters", new Class<?>[0]);
        assertEquals(1, clusters.size());
        assertEquals(Arrays.asList(b, a, c), clusters.get(0));
    }

    @Test
    public void aLabelIsKeptOffTheOthersPastAnEmptyOne() throws Exception {
        // A junction whose label text is never set, made before the two labelled ones.
        new Junction(new Point(50, 300), true);
        // Only 10 px apart across and 4 px down, so the two labels begin close together.
        Junction first = new Junction(new Point(100, 100), true), second = new Junction(new Point(110, 104), true);
        first.getLabel().setText("Market Square");
        second.getLabel().setText("Harbour Road");

        // The argument is an empty list.
        call("moveIndividualLabels", new Class<?>[] {ArrayList.class}, new ArrayList<Label>());
        assertFalse(Functions.labelLabelIntersect(first.getLabel(), second.getLabel()));
    }
}
