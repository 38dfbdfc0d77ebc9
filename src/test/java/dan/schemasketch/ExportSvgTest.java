/*
 * Draws a line with a labelled visible junction and a station, exports it as SVG through the
 * Load/Save dialogs, and reads the written file back. The tap opens the label dialog, two negative
 * presses reach export, and the typed name becomes the file name. It checks that the line, the
 * junction, the station tick and the label each leave their own markup.
 */
package dan.schemasketch;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertTrue;

/** Job 17: Export SVG, on a first run, when no SchemaSketch folder exists yet. */
public class ExportSvgTest extends UserTestBase {

    @Test
    public void exportWritesLinesJunctionsStationsAndLabels() throws Exception {
        stroke(straight(50, 100, 250, 100));
        stroke(circle(250, 100, 15));
        stroke(straight(150, 90, 150, 110));
        tap(250, 100);
        type("Harbour");

        menu(LOADSAVE);
        press(BUTTON_NEGATIVE);
        press(BUTTON_NEGATIVE);
        type("first");

        File svg = new File(Environment.getExternalStorageDirectory(), "SchemaSketch/SVG/first.svg");
        // The toast is used as the failure message, so a failed export reports the app's own
        // reason.
        assertTrue(toast(), svg.exists());
        String text = new String(Files.readAllBytes(svg.toPath()), "UTF-8");
        // The first check matches the grey line's stroke. The third matches the station tick,
        // drawn as a round-capped line that starts at x 150.
        assertTrue(text.contains("<line fill='none' stroke='#959595'"));
        assertTrue(text.contains("<circle "));
        assertTrue(text.contains("<line fill='none' stroke='#000000' stroke-width='3.0' stroke-linecap='round' x1='150"));
        assertTrue(text.contains(">Harbour</text>"));
    }
}
