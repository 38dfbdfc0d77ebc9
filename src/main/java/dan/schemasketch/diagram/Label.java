/*
 * Keeps a text label tied to a parent object and lays it out as a two-point baseline path near the
 * parent's center, chosen by a compass position and a rotation. moveLabel, setText and draw each
 * rebuild that path through rePosition, so the label follows the parent whenever it is drawn.
 * getLabelBoundingBox and toSvgString both read the first recorded points of that same path. If
 * the parent reports no center, the path keeps whatever it held before.
 */
package dan.schemasketch.diagram;

import android.graphics.Canvas;

import dan.schemasketch.enums.Direction;
import dan.schemasketch.enums.Position;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.main.Global;
import dan.schemasketch.misc.CustomPath;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Quad;

import java.util.ArrayList;

/**
 * Represents a label that is attached to an object, at a relative position and orientation to that
 * object. Note that this label is stationary; in other words, it relies on its parent object for
 * information on how to be displayed.
 */
public class Label {
	/**
	 * Text height used twice: to leave room below the parent in bottomY, and as the thickness of
	 * the box built in getLabelBoundingBox.
	 */
	public static final float HEIGHT = 6.0f;
	private static final float offset = 3.0f; // gap kept between the label and its parent
	private String text = "";
	private LabelObject parent;
	/**
	 * Defaults place a new label below its parent, reading horizontally left to right.
	 */
	private Position position = Position.SOUTH;
	private Direction rotation = Direction.EAST;
	/**
	 * Baseline the text is drawn along; each layout adds exactly one moveTo and one lineTo, whose
	 * points the bounding box and SVG export read back.
	 */
	private CustomPath labelPath = new CustomPath();

	/**
	 * No layout happens here, so the path stays empty until moveLabel, setText or draw runs.
	 */
	public Label(LabelObject parent) {
		this.parent = parent;
	}

	/**
	 * Both values change together before one rebuild, so the path never mixes an old rotation with
	 * a new position.
	 */
	public void moveLabel(Position newPosition, Direction newRotation) {
		this.position = newPosition;
		this.rotation = newRotation;

		rePosition();
	}

	// Rebuilds the text path around the parent's center for the current position and rotation;
	// 0.707 approximates sin/cos of 45 degrees for the diagonal rotations.
	private void rePosition() {
		Point objectCenter = parent.getCenter();
		if (objectCenter != null) {
			labelPath.reset();
			float textWidth = Pen.LABEL.measureText(text);
			// Worked example with center (100, 50) and text 40 wide: topY 44, midY 53, bottomY 62,
			// leftX 54, midX 80, rightX 106; y grows downward on the canvas, so topY sits above
			// the center.
			float topY = objectCenter.y - offset - offset;
			float midY = objectCenter.y + offset;
			float bottomY = objectCenter.y + offset + HEIGHT + offset;

			// leftX is chosen so a horizontal label ends one double gap left of the center,
			// mirroring rightX on the other side.
			float leftX = objectCenter.x - offset - textWidth - offset;
			float midX = objectCenter.x - (textWidth / 2);
			float rightX = objectCenter.x + offset + offset;

			// Only EAST, NORTH_EAST, SOUTH_EAST and NORTH rotations add segments; any other
			// rotation leaves the path just reset with nothing added.
			switch (rotation) {
				case EAST:
					switch (position) {
						case EAST:
							// With the example numbers, the EAST position runs from (106, 53) to
							// (146, 53), just right of the parent.
							labelPath.moveTo(rightX, midY);
							labelPath.lineTo(rightX + textWidth, midY);
							break;
						case WEST:
							labelPath.moveTo(leftX, midY);
							labelPath.lineTo(leftX + textWidth, midY);
							break;
						case NORTH:
							labelPath.moveTo(midX, topY);
							labelPath.lineTo(midX + textWidth, topY);
							break;
						case SOUTH:
							labelPath.moveTo(midX, bottomY);
							labelPath.lineTo(midX + textWidth, bottomY);
							break;
						case NORTH_EAST:
							labelPath.moveTo(rightX, topY);
							labelPath.lineTo(rightX + textWidth, topY);
							break;
						case SOUTH_EAST:
							labelPath.moveTo(rightX, bottomY);
							labelPath.lineTo(rightX + textWidth, bottomY);
							break;
						case SOUTH_WEST:
							labelPath.moveTo(leftX, bottomY);
							labelPath.lineTo(leftX + textWidth, bottomY);
							break;
						case NORTH_WEST:
							labelPath.moveTo(leftX, topY);
							labelPath.lineTo(leftX + textWidth, topY);
							break;
					}
					break;
				// Rising diagonal: each step moves 0.707 of the width right and up, keeping the
				// baseline about as long as the text, e.g. 40 wide gives about 28.3 each way.
				case NORTH_EAST:
					switch (position) {
						case EAST:
							labelPath.moveTo(rightX + offset, midY);
							labelPath.lineTo(rightX + offset + textWidth * 0.707f, midY - textWidth * 0.707f);
							break;
						case WEST:
							// For the WEST side the end point is fixed just left of the center and
							// the start is worked back from it, so longer text grows away from the
							// parent.
							labelPath.moveTo(objectCenter.x - offset - offset - 1.5f - textWidth * 0.707f, objectCenter.y + textWidth * 0.707f + 1.5f);
							labelPath.lineTo(objectCenter.x - offset - offset, objectCenter.y);
							break;
						case NORTH:
							labelPath.moveTo(objectCenter.x, topY);
							labelPath.lineTo(objectCenter.x + textWidth * 0.707f, topY - textWidth * 0.707f);
							break;
						case SOUTH:
							labelPath.moveTo(rightX - textWidth * 0.707f + offset, bottomY + textWidth * 0.707f);
							labelPath.lineTo(rightX + offset, bottomY - offset);
							break;
						case NORTH_EAST:
							labelPath.moveTo(rightX, topY);
							labelPath.lineTo(rightX + textWidth * 0.707f, topY-textWidth*0.707f);
							break;
						case SOUTH_EAST:
							// This case centers the text on one anchor point by stepping half the
							// width each way along the diagonal.
							labelPath.moveTo(rightX - (textWidth / 2) * 0.707f + offset, bottomY + (textWidth / 2) * 0.707f - offset);
							labelPath.lineTo(rightX + (textWidth / 2) * 0.707f + offset, bottomY - (textWidth / 2) * 0.707f - offset);
							break;
						case SOUTH_WEST:
							labelPath.moveTo(objectCenter.x - offset - offset - textWidth * 0.707f + offset, bottomY + textWidth * 0.707f - offset);
							labelPath.lineTo(objectCenter.x - offset, bottomY - offset - offset);
							break;
						case NORTH_WEST:
							labelPath.moveTo(objectCenter.x - offset - offset - (textWidth / 2) * 0.707f, objectCenter.y - offset - offset + (textWidth / 2) * 0.707f);
							labelPath.lineTo(objectCenter.x - offset - offset + (textWidth / 2) * 0.707f, objectCenter.y - offset - offset - (textWidth / 2) * 0.707f);
							break;
					}
					break;
				// Falling diagonal: x and y both grow along the baseline, so the text reads
				// downward to the right.
				case SOUTH_EAST:
					switch (position) {
						case EAST:
							labelPath.moveTo(rightX, midY - offset);
							labelPath.lineTo(rightX + textWidth * 0.707f, midY - offset + textWidth * 0.707f);
							break;
						case WEST:
							labelPath.moveTo(objectCenter.x - offset - offset - offset - textWidth * 0.707f, objectCenter.y + offset + offset - textWidth * 0.707f);
							labelPath.lineTo(objectCenter.x - offset - offset - offset, objectCenter.y + offset + offset);
							break;
						case NORTH:
							labelPath.moveTo(objectCenter.x + offset - textWidth * 0.707f, objectCenter.y - offset - offset - textWidth * 0.707f);
							labelPath.lineTo(objectCenter.x + offset, objectCenter.y - offset - offset);
							break;
						case SOUTH:
							labelPath.moveTo(objectCenter.x - offset, bottomY - offset);
							labelPath.lineTo(objectCenter.x - offset + textWidth * 0.707f, bottomY - offset + textWidth * 0.707f);
							break;
						case NORTH_EAST:
							labelPath.moveTo(objectCenter.x + offset + offset - (textWidth / 2) * 0.707f, objectCenter.y - offset - offset - (textWidth / 2) * 0.707f);
							labelPath.lineTo(objectCenter.x + offset + offset + (textWidth / 2) * 0.707f, objectCenter.y - offset - offset + (textWidth / 2) * 0.707f);
							break;
						case SOUTH_EAST:
							labelPath.moveTo(rightX - offset, bottomY - offset - offset);
							labelPath.lineTo(rightX - offset + textWidth * 0.707f, bottomY - offset - offset + textWidth * 0.707f);
							break;
						case SOUTH_WEST:
							labelPath.moveTo(objectCenter.x - offset - offset - offset - (textWidth / 2) * 0.707f, objectCenter.y + offset + HEIGHT - (textWidth / 2) * 0.707f);
							labelPath.lineTo(objectCenter.x - offset - offset - offset + (textWidth / 2) * 0.707f, objectCenter.y + offset + HEIGHT + (textWidth / 2) * 0.707f);
							break;
						case NORTH_WEST:
							labelPath.moveTo(objectCenter.x - offset - offset - offset - textWidth * 0.707f, objectCenter.y - offset - offset - textWidth * 0.707f);
							labelPath.lineTo(objectCenter.x - offset - offset - offset, objectCenter.y - offset - offset);
							break;
					}
					break;
				// Vertical baseline drawn from larger to smaller y, so the text reads bottom to
				// top; with width 40 the EAST case spans center.y + 20 to center.y - 20.
				case NORTH:
					switch (position) {
						case EAST:
							labelPath.moveTo(rightX + offset + offset, objectCenter.y + (textWidth / 2));
							labelPath.lineTo(rightX + offset + offset, objectCenter.y - (textWidth / 2));
							break;
						case WEST:
							labelPath.moveTo(objectCenter.x - offset - offset, objectCenter.y + (textWidth / 2));
							labelPath.lineTo(objectCenter.x - offset - offset, objectCenter.y - (textWidth / 2));
							break;
						case NORTH:
							labelPath.moveTo(objectCenter.x + offset, topY);
							labelPath.lineTo(objectCenter.x + offset, topY - textWidth);
							break;
						case SOUTH:
							labelPath.moveTo(objectCenter.x + offset, objectCenter.y + offset + offset + textWidth);
							labelPath.lineTo(objectCenter.x + offset, objectCenter.y + offset + offset);
							break;
						case NORTH_EAST:
							labelPath.moveTo(rightX + offset + offset, topY);
							labelPath.lineTo(rightX + offset + offset, topY - textWidth);
							break;
						case SOUTH_EAST:
							labelPath.moveTo(rightX + offset + offset, objectCenter.y + offset + offset + textWidth);
							labelPath.lineTo(rightX + offset + offset, objectCenter.y + offset + offset);
							break;
						case SOUTH_WEST:
							labelPath.moveTo(objectCenter.x - offset - offset, objectCenter.y + offset + offset + textWidth);
							labelPath.lineTo(objectCenter.x - offset - offset, objectCenter.y + offset + offset);
							break;
						case NORTH_WEST:
							labelPath.moveTo(objectCenter.x - offset - offset, topY);
							labelPath.lineTo(objectCenter.x - offset - offset, topY - textWidth);
							break;
					}
					break;
			}
		}
	}

	public Quad<Point, Point, Point, Point> getLabelBoundingBox() {
		// Returns null when the path has fewer than two recorded points, such as before any
		// layout.
		if (labelPath.getPoints().size() < 2) {
			return null;
		}
		ArrayList<Point> points = labelPath.getPoints();
		Point p1 = points.get(0);
		Point p2 = points.get(1);
		Point p3 = new Point();
		Point p4 = new Point();

		// The far edge is the baseline shifted by HEIGHT toward the top of the glyphs, which
		// depends on rotation; other rotations leave p3 and p4 as freshly constructed points.
		switch (rotation){
			case NORTH:
				p3.x = p2.x - HEIGHT;
				p3.y = p2.y;

				p4.x = p1.x - HEIGHT;
				p4.y = p1.y;
				break;
			case NORTH_EAST:
				p3.x = p2.x - HEIGHT * 0.707f;
				p3.y = p2.y - HEIGHT * 0.707f;

				p4.x = p1.x - HEIGHT * 0.707f;
				p4.y = p1.y - HEIGHT * 0.707f;
				break;
			case SOUTH_EAST:
				p3.x = p2.x + HEIGHT * 0.707f;
				p3.y = p2.y - HEIGHT * 0.707f;

				p4.x = p1.x + HEIGHT * 0.707f;
				p4.y = p1.y - HEIGHT * 0.707f;
				break;
			case EAST:
				// Example: baseline (106, 53) to (146, 53) gives p3 (146, 47) and p4 (106, 47), so
				// p1, p2, p3, p4 walk around the box in order.
				p3.x = p2.x;
				p3.y = p2.y - HEIGHT;

				p4.x = p1.x;
				p4.y = p1.y - HEIGHT;
				break;
		}
		return new Quad<Point, Point, Point, Point>(p1, p2, p3, p4);
	}

	public void draw(Canvas canvas) {
		// Rebuilding on every draw picks up parent movement and any change in measured text width
		// without callers having to trigger it.
		if (Global.SHOW_LABELS && labelPath != null) {
			rePosition();
			canvas.drawTextOnPath(text, labelPath, 0, 0, Pen.LABEL);
		}
	}

	public LabelObject getParent() {
		return parent;
	}

	public String getText() {
		return text;
	}

	public Position getPosition() {
		return this.position;
	}

	public Direction getDirection() {
		return rotation;
	}

	public void setText(String text) {
		this.text = text;
		// Width comes from measuring the text, so new text needs a fresh layout even when position
		// and rotation are unchanged.
		this.rePosition();
	}

	public String toSvgString() {
		// Rotation comes from the direction's matrix terms and translation from the baseline
		// start, so this needs at least one recorded path point before it is called.
		return "\t<text transform=\"matrix("+Direction.getMatrix(rotation)+" "+labelPath.getPoints().get(0).x+" "+labelPath.getPoints().get(0).y+")\" " +
				"font-family=\"'MyriadPro-Regular'\" font-size=\""+ Pen.LABEL.getTextSize()+"\">"+text+"</text>\n";
	}
}
