package dan.schemasketch.layout;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.enums.Colour;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;

/* This is a utility class representing the layout as a grid in order to calculate the degree of balance within the subgraph. */
public abstract class BalanceGrid {

	private static final int GRID_SIZE = 6;
	private static final float GRID_MARGIN = 5f;

	private static int cell_width, cell_height;
	private static RectF box = null;
	private static int[][] cells = new int[GRID_SIZE][GRID_SIZE];
	private static boolean show = false; // Used for debugging.

	/**
	 * Returns the sum of squared count differences between each top-left cell and its vertical and
	 * horizontal mirror cells. A change of bounds recounts every item. Otherwise only the
	 * subgraph's items are moved between cells.
	 */
	public static float update(Subgraph sg) {
		if (resizeIfRequired())
			updateAll();
		else
			updateSubgraph(sg);

		// This must follow the count update, because the next incremental update subtracts items
		// at these remembered positions.
		sg.rememberPositions();

		float total = 0;
		
		// The bound of 2 covers the top-left quadrant only while GRID_SIZE is 6, so it has to
		// change with GRID_SIZE. Example: counts 3 against mirrors 1 and 3 add 4 + 0.
		for (int row = 0; row <=2; row++) {
			for (int column = 0; column <=2; column++) {
				int c1 = cells[row][column];
				// If the cells in the grid are mirrored, does one contain more elements than the other?
				int c2 = cells[GRID_SIZE-1-row][column]; 
				int c3 = cells[row][GRID_SIZE-1-column];
				
				float error1 = (float) Math.pow(c1 - c2, 2);
				float error2 = (float) Math.pow(c1 - c3, 2);
				
				total = total + error1 + error2;
			}
		}

		return total;
	}

	private static void updateAll() {
		// This is only done if the grid has been resized, which means we need to renew values for all cells.
		clearGridVals();

		for (OnLine o : Schematic.getAllOnline()) {
			Point center = o.getCenter();
			// The cast truncates toward zero, and the margin keeps centres from lying left of or
			// above the box. A centre beyond the last row or column, which rounded cell sizes
			// allow, is logged and left uncounted.
			int x_rel = (int) (center.x - box.left); // X position relative to the grid
			int y_rel = (int) (center.y - box.top);
			int cell_x = x_rel / cell_width;
			int cell_y = y_rel / cell_height;

			try {
				cells[cell_y][cell_x]++;
			} catch (IndexOutOfBoundsException e) {
				Log.d("test", "Balance grid cell OOB exception, updateAll()");
			}
		}
	}

	/**
	 * Assumes each item's original position is where it was last counted, so the grid stays equal
	 * to a full recount.
	 */
	private static void updateSubgraph(Subgraph sg) {
		// We need to readjust the values for the previous and current cell of each movable in the subgraph.

		for (OnLine o : sg.getAllOnLine()) {
			// Remove its value from available cell.
			Point p = o.getOriginalPosition();
			int x_rel = (int) (p.x - box.left);
			int y_rel = (int) (p.y - box.top);
			int cell_x = x_rel / cell_width;
			int cell_y = y_rel / cell_height;

			try {
				cells[cell_y][cell_x]--;
			} catch (IndexOutOfBoundsException e) {
				Log.d("test", "Balance grid cell OOB exception, updateSubgraph() 1");
			}

			// Add its value to new cell.
			p = o.getCenter();
			x_rel = (int) (p.x - box.left);
			y_rel = (int) (p.y - box.top);
			cell_x = x_rel / cell_width;
			cell_y = y_rel / cell_height;

			try {
				cells[cell_y][cell_x]++;
			} catch (IndexOutOfBoundsException e) {
				Log.d("test", "Balance grid cell OOB exception, updateSubgraph() 2");
			}
		}
	}

	/* Returns true if the grid has been resized. */
	private static boolean resizeIfRequired() {
		RectF newBox = null;

		for (Movable mov : Schematic.getAllMovable()) {
			if (newBox == null) {
				newBox = new RectF();
				newBox.left = mov.getCenter().x;
				newBox.right = mov.getCenter().x;
				newBox.top = mov.getCenter().y;
				newBox.bottom = mov.getCenter().y;
			}
			else {
				// else-if is enough here: after the first item, a coordinate cannot be both below
				// left and above right.
				if (mov.getCenter().x < newBox.left)
					newBox.left = mov.getCenter().x;
				else if (mov.getCenter().x > newBox.right)
					newBox.right = mov.getCenter().x;

				if (mov.getCenter().y < newBox.top)
					newBox.top = mov.getCenter().y;
				else if (mov.getCenter().y > newBox.bottom)
					newBox.bottom = mov.getCenter().y;
			}
		}

		// Add a margin.
		newBox.left -= GRID_MARGIN;
		newBox.top -= GRID_MARGIN;
		newBox.right += GRID_MARGIN;
		newBox.bottom += GRID_MARGIN;

		// A first call or any change of bounds reports a resize, so every cell is recounted.
		boolean resized = true;

		if (box == null) {
			box = newBox;
			// Rounded to the nearest pixel. A 61-wide box gives cells of 10.
			cell_width = (int) ((box.width() / GRID_SIZE) + 0.5);
			cell_height = (int) ((box.height() / GRID_SIZE) + 0.5);
		}
		else if (newBox.left != box.left || newBox.right != box.right || newBox.top != box.top || newBox.bottom != box.bottom) {
			box = newBox;
			cell_width = (int) ((box.width() / GRID_SIZE) + 0.5);
			cell_height = (int) ((box.height() / GRID_SIZE) + 0.5);
		}
		else
			resized = false;

		return resized;
	}

	public static void clear() {
		box = null;
		clearGridVals();
	}

	/* Does not clear grid boundaries info. */
	private static void clearGridVals() {
		for (int i = 0; i < cells.length; i++)
			for (int j = 0; j < cells[0].length; j++)
				cells[i][j] = 0;
	}

	public static void drawGrid(Canvas c) {
		if (!show || box == null)
			return;

		/* Draw a rectangle with the calculated balance grid proportions and bounds */
		// Back up current pen colour before changing it.
		int r = (Pen.NORMAL.getColor() >> 16) & 0xFF;
		int g = (Pen.NORMAL.getColor() >> 8) & 0xFF;
		int b = Pen.NORMAL.getColor() & 0xFF;
		int[] prev_rgb = new int[3];
		prev_rgb[0] = r;
		prev_rgb[1] = g;
		prev_rgb[2] = b;

		Pen.setColor(Pen.NORMAL, Colour.MAGENTA.getRGB());
		c.drawRect(box, Pen.NORMAL);

		float row_width = box.width() / GRID_SIZE;

		for (int x = 1; x < GRID_SIZE; x++)
			c.drawLine(box.left + (x * row_width), box.top, box.left + (x * row_width), box.bottom, Pen.NORMAL);

		float row_height = box.height() / GRID_SIZE;

		for (int y = 1; y < GRID_SIZE; y++)
			c.drawLine(box.left, box.top + (y * row_height), box.right, box.top + (y * row_height), Pen.NORMAL);

		// Restore old colour.
		Pen.setColor(Pen.NORMAL, prev_rgb);

	}

}
