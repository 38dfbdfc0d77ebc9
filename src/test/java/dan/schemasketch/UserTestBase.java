package dan.schemasketch;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.layout.Alignment;
import dan.schemasketch.layout.Optimiser;
import dan.schemasketch.main.Global;
import dan.schemasketch.main.Main;
import dan.schemasketch.main.MyView;
import dan.schemasketch.misc.OptionsWheel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Main as the launcher does and drives it as a user would: strokes and taps on the drawing
 * view, menu items, dialog buttons and list items.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UserTestBase {
    // Main's menu item ids.
    protected static final int COLOUR = 0, ERASE = 1, CLEAR = 2, OPTIMISE = 3, LOADSAVE = 4, EDIT = 5;

    protected Main main;
    protected MyView view;

    @Before
    public void startApp() {
        // Robolectric keeps static fields from one test to the next: put back a fresh process's.
        Schematic.clearAll();
        Alignment.clearGroup();
        OptionsWheel.optionsSet = 0;
        Global.SHOW_LABELS = true;
        Optimiser.stop = false;
        main = Robolectric.buildActivity(Main.class).setup().get();
        view = (MyView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger stroke through the points x0, y0, x1, y1, ... */
    protected void stroke(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
            drawScreen();
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    protected void tap(float x, float y) {
        stroke(x, y);
    }

    /** Press in Move mode at (x, y), slide by (dx, dy) and release: picks an options wheel option. */
    protected void wheel(float x, float y, float dx, float dy) {
        stroke(x, y, x + dx / 2, y + dy / 2, x + dx, y + dy);
    }

    /** Draws the view as the screen would. */
    protected void drawScreen() {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Points every 10 px along a straight stroke. */
    protected static float[] straight(float x1, float y1, float x2, float y2) {
        int n = (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 10);
        float[] xy = new float[2 * n + 2];
        for (int i = 0; i <= n; i++) {
            xy[2 * i] = x1 + (x2 - x1) * i / n;
            xy[2 * i + 1] = y1 + (y2 - y1) * i / n;
        }
        return xy;
    }

    /** A closed circle of 16 points. */
    protected static float[] circle(float cx, float cy, float r) {
        float[] xy = new float[34];
        for (int i = 0; i <= 16; i++) {
            xy[2 * i] = cx + (float) (r * Math.cos(i * Math.PI / 8));
            xy[2 * i + 1] = cy + (float) (r * Math.sin(i * Math.PI / 8));
        }
        return xy;
    }

    /** A short hairpin, centred on (x, y): a stroke with one sharp turn. */
    protected static float[] hairpin(float x, float y) {
        return new float[] {x, y + 12, x, y + 6, x, y, x, y - 6, x, y - 12, x + 3, y - 6, x + 3, y, x + 3, y + 6, x + 3, y + 12};
    }

    protected void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    protected static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /** The text field of the latest dialog. */
    protected static EditText input() {
        return (EditText) shadowOf(dialog()).getView();
    }

    /** Types into the latest dialog's text field and presses Ok. */
    protected static void type(String text) {
        input().setText(text);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    protected static ArrayList<String> items() {
        ArrayList<String> list = new ArrayList<>();
        for (CharSequence s : shadowOf(dialog()).getItems())
            list.add(s.toString());
        return list;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Writes a hand-made .ss3 file where Load looks for one. */
    protected static void writeSs3(String name, String rows) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "SchemaSketch");
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, name))) {
            out.write(rows);
        }
    }
}
