/*
 * Turns finger strokes on a custom Android view into schematic edits, and draws the schematic.
 * onTouchEvent sends each down, move and up event to a handler chosen by four mode flags: eraser,
 * drawing, parallel selection, alignment loop, or, when none apply, edit mode (drag an object or
 * use the options wheel). Strokes build up in path, and each up handler uses it and then replaces
 * it with a fresh MyPath. Move handlers invalidate only a bounding rectangle padded by
 * REDRAW_MARGIN, while up handlers invalidate the whole view.
 */
package dan.schemasketch.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import dan.schemasketch.diagram.Bend;
import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Parallel;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.enums.Colour;
import dan.schemasketch.enums.ObjectType;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.layout.Alignment;
import dan.schemasketch.layout.BalanceGrid;
import dan.schemasketch.layout.Optimiser;
import dan.schemasketch.misc.OptionsWheel;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Pen;
import dan.schemasketch.misc.Point;
import dan.schemasketch.misc.Quad;

import java.util.ArrayList;

public class MyView extends View {
	
	/**
	 * Stroke being drawn; replaced with a new instance after every finger-up, so each gesture
	 * starts empty.
	 */
	private MyPath path = new MyPath();
	/**
	 * RGB triple given to new lines and to the normal pen outside parallel and alignment modes.
	 */
	private int[] penColour = Colour.GREY.getRGB();
	private boolean eraser = false;
	/**
	 * draw_mode false means edit mode; eraser, parallel_mode and alignment_mode take precedence
	 * over it in onTouchEvent.
	 */
	private boolean draw_mode = true;
	private boolean parallel_mode = false;
	private boolean alignment_mode = false;
	/**
	 * Object being dragged in edit mode; set on finger-down and cleared on finger-up.
	 */
	private Movable grabbed = null;
	/**
	 * Radial menu, placed where a finger-down in edit mode hits no movable object.
	 */
	private OptionsWheel wheel = new OptionsWheel();
	
	/**
	 * Owning activity, used for dialogs, messages and title updates.
	 */
	private Main callback;
	
	public MyView(Main context) {
		super(context);
		callback = context;
		setBackgroundColor(Global.BG_COLOUR);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();		
		// Down and move share one rule: any of the four stroke modes records the path, and edit
		// handling runs only when all are off. Up chooses by priority: eraser, drawing, parallel,
		// alignment, then edit.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (draw_mode || eraser || parallel_mode || alignment_mode)
					touch_start(x, y);
				else touch_start_edit(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!draw_mode && !eraser && !parallel_mode && !alignment_mode)
					touch_move_edit(x, y);
				else touch_move(x, y);				
				break;
			case MotionEvent.ACTION_UP:
				if (eraser)
					touch_up_erase(x, y);
				else if (draw_mode)
					touch_up(x, y);
				else if (parallel_mode)
					touch_up_parallel(x, y);
				else if (alignment_mode)
					touch_up_alignment(x, y);
				else touch_up_edit(x, y);
				break;
			default:
				break;
		}
		// Consuming every event keeps the later move and up events of the gesture coming to this
		// view.
		return true;
	}
	
	private void touch_start(float x, float y) {
		path.addPoint(x, y);
	}
	
	private void touch_start_edit(float x, float y) {
		// The loop never breaks, so when several centres lie within 9 px the last one in the list
		// wins.
		for (Movable m : Schematic.getAllMovable())
			if (Functions.dist(new Point(x, y), m.getCenter()) < 9) 
				grabbed = m;
		
		// Labels are hidden while dragging; touch_up_edit turns them back on.
		if (grabbed != null) Global.SHOW_LABELS = false;
		
		if (grabbed == null) {
			wheel.setPos(new Point(x, y));
			wheel.setVisible(true);
		}
		invalidate();		
	}
	
	private void touch_move(float x, float y) {
		Point last = path.getLastCoord();
		// Points closer than 5 px to the last one are dropped, which thins the stroke and skips a
		// redraw.
		if (Functions.dist(last, new Point(x, y)) < 5f) return;
		path.addPoint(x, y);
		
		// The dirty rectangle starts as the box around the new segment; e.g. last (10,20) and new
		// (14,30) give x 10..14 and y 20..30 before padding.
		int left = (int) Functions.min(last.x, x);
		int top = (int) Functions.min(last.y, y);
		int right = (int) Functions.max(last.x, x);
		int bottom = (int) Functions.max(last.y, y);
		
		// the closing line back to the start is drawn too, so it must be redrawn
		if (alignment_mode) {
			left = (int) Functions.min(left, path.getFirstCoord().x);
			top = (int) Functions.min(top, path.getFirstCoord().y);
			right = (int) Functions.max(right, path.getFirstCoord().x);
			bottom = (int) Functions.max(bottom, path.getFirstCoord().y);
		}
		
		// The margin widens the box so pixels drawn just outside the raw coordinates are also
		// repainted.
		left -= Global.REDRAW_MARGIN;
		top -= Global.REDRAW_MARGIN;
		right += Global.REDRAW_MARGIN;
		bottom += Global.REDRAW_MARGIN;

		invalidate(left, top, right, bottom);
	}
	
	private void touch_move_edit(float x, float y) {
		if (grabbed != null) {
			// Drags under 5 px from the object's centre are ignored to limit redraws.
			if (Functions.dist(grabbed.getCenter(), new Point(x, y)) < 5f) return;
			// The redraw box must cover the old position (junction radius, label box, lines to
			// neighbours) and then the new one, so both the vacated and the newly drawn area are
			// repainted.
			int left = (int) (grabbed.getCenter().x - Global.JUNCTION_RADIUS);
			int top = (int) (grabbed.getCenter().y - Global.JUNCTION_RADIUS);
			int right = (int) (grabbed.getCenter().x + Global.JUNCTION_RADIUS);
			int bottom = (int) (grabbed.getCenter().y + Global.JUNCTION_RADIUS);
			
			// A junction with a non-empty label also widens the box to all four corners of its
			// label bounding box.
			if (grabbed instanceof Junction && !((Junction)grabbed).getLabel().getText().equals("")) {
				Quad<Point, Point, Point, Point> bbox = ((Junction)grabbed).getLabel().getLabelBoundingBox();
				
				
				left = (int) Functions.min(left, Functions.min(Functions.min(bbox.first.x, bbox.second.x), Functions.min(bbox.third.x, bbox.fourth.x)));
				top = (int) Functions.min(top, Functions.min(Functions.min(bbox.first.y, bbox.second.y), Functions.min(bbox.third.y, bbox.fourth.y)));
				right = (int) Functions.max(right, Functions.max(Functions.max(bbox.first.x, bbox.second.x), Functions.max(bbox.third.x, bbox.fourth.x)));
				bottom = (int) Functions.max(bottom, Functions.max(Functions.max(bbox.first.y, bbox.second.y), Functions.max(bbox.third.y, bbox.fourth.y)));
			}
			// Neighbour centres are included because the segments joining them to the grabbed
			// object move too; the cast requires the grabbed object to implement OnLine.
			for (OnLine neighbour : Schematic.getNeighbours((OnLine)grabbed, true, false)) {
				if (neighbour != null) {
					left = (int) Functions.min(left, neighbour.getCenter().x);
					top = (int) Functions.min(top, neighbour.getCenter().y);
					right = (int) Functions.max(right, neighbour.getCenter().x);
					bottom = (int) Functions.max(bottom, neighbour.getCenter().y);
				}
			}
			// After the move, the same extents are added for the new position and label.
			grabbed.move(new Point(x, y));
			left = (int) Functions.min(left, grabbed.getCenter().x - Global.JUNCTION_RADIUS);
			top = (int) Functions.min(top, grabbed.getCenter().y - Global.JUNCTION_RADIUS);
			right = (int) Functions.max(right, grabbed.getCenter().x + Global.JUNCTION_RADIUS);
			bottom = (int) Functions.max(bottom, grabbed.getCenter().y + Global.JUNCTION_RADIUS);
			
			if (grabbed instanceof Junction && !((Junction)grabbed).getLabel().getText().equals("")) {
				Quad<Point, Point, Point, Point> bbox = ((Junction)grabbed).getLabel().getLabelBoundingBox();
				
				
				left = (int) Functions.min(left, Functions.min(Functions.min(bbox.first.x, bbox.second.x), Functions.min(bbox.third.x, bbox.fourth.x)));
				top = (int) Functions.min(top, Functions.min(Functions.min(bbox.first.y, bbox.second.y), Functions.min(bbox.third.y, bbox.fourth.y)));
				right = (int) Functions.max(right, Functions.max(Functions.max(bbox.first.x, bbox.second.x), Functions.max(bbox.third.x, bbox.fourth.x)));
				bottom = (int) Functions.max(bottom, Functions.max(Functions.max(bbox.first.y, bbox.second.y), Functions.max(bbox.third.y, bbox.fourth.y)));
			}
			
			left -= Global.REDRAW_MARGIN;
			top -= Global.REDRAW_MARGIN;
			right += Global.REDRAW_MARGIN;
			bottom += Global.REDRAW_MARGIN;

			invalidate(left, top, right, bottom);
		}
		
		// With nothing grabbed, the drag steers the wheel; movement under 5 px is ignored and only
		// the wheel's bounding box is redrawn.
		if (grabbed == null && !(Functions.dist(wheel.getFingerPos(), new Point(x, y)) < 5f)) {
			wheel.setFingerPos(new Point(x, y));
			invalidate(wheel.getBoundingBox());
		}
	}

	private void touch_up(float x, float y) {
		// A stroke no longer than MIN_LENGTH counts as a tap: one label dialog opens for each
		// label object within 3 px of the finger.
		if (path.getActualLength() <= Global.MIN_LENGTH) {
			for (final LabelObject m : Schematic.getAllLabelObjects())
			if (Functions.dist(new Point(x, y), m.getCenter()) < 3) {
				final LabelObject object = m;
				
				AlertDialog.Builder alert = new AlertDialog.Builder(callback);
				alert.setTitle("Label");
				final EditText input = new EditText(callback);
				input.setText(object.getLabel().getText());
				alert.setView(input);
				
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The entered text is trimmed before it becomes the label; Cancel leaves
						// the label unchanged.
						String label = input.getText().toString().trim();
						object.getLabel().setText(label);
						invalidate();
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		} else {
			// Longer strokes are classified by Recogniser; the constructed objects are not stored
			// in this method.
			ObjectType ot = Recogniser.recogniseThis(path);
		
			switch (ot) {
				case LINE:new Line(path, penColour);
					break;
				case JUNCTION: new Junction(path);
					break;
				case STATION: new Station(path);
					break;
				case BEND: new Bend(path);
					break;
				case UNRECOGNISED: callback.showMsg("Not Recognised");
					break;
			}
			// Parallels are rechecked after every long stroke, recognised or not.
			Schematic.checkForParallels();
		}
		
		// Resetting path here clears the stroke after taps and unrecognised shapes as well.
		path = new MyPath();
		
		invalidate();
	}

	private void touch_up_edit(float x, float y) {
		// Finger-up in edit mode always ends a drag and restores labels.
		Global.SHOW_LABELS = true;
		grabbed = null;
		
		if (wheel.isVisible()) {
			// Only the option under the finger at release is applied; with no option the wheel
			// just closes.
			OptionsWheel.Option op = wheel.getLastOption();
			if (op != null) {
				switch (op) {
					case Op1: Optimiser.snapToGrid(); break;
					// Op2 and Op5 enter alignment_mode so the next stroke becomes a selection
					// loop; Op2 also switches the wheel to mode 1, and Op7 leaves alignment and
					// returns the wheel to mode 0.
					case Op2: alignment_mode = true; wheel.setMode(1); break;
					case Op3: Schematic.removeLabels(); break;
					case Op4: parallel_mode = true; break;
					case Op5: Alignment.clearGroup(); path = new MyPath(); alignment_mode = true; break;
					case Op6: Alignment.performHorizontalAlignment(); break;
					case Op7: Alignment.clearGroup(); wheel.setMode(0); alignment_mode = false; path = new MyPath(); break; 
					case Op8: Alignment.performVerticalAlignment(); break;
					default: break;
				}
				invalidate();
			}
			wheel.setVisible(false);
			
		}
		
			
		invalidate();
	}
	
	private void touch_up_erase(float x, float y) {
		// Collects every drawable line segment crossed by any segment of the eraser stroke,
		// matching end objects in either order so A-B and B-A count once.
		ArrayList<Pair<Movable, Movable>> segmentsToRemove = new ArrayList<Pair<Movable, Movable>>();
		for (Pair<Point, Point> pair : path.getSegments())
			for (Line l : Schematic.getLines())
			for (Pair<Movable, Movable> segment : l.getDrawableSegments()) {
				if (Functions.edgeIntersect(pair.first.x, pair.first.y, pair.second.x, pair.second.y, segment.first.getCenter().x, segment.first.getCenter().y, segment.second.getCenter().x, segment.second.getCenter().y)) {
					boolean alreadyin = false;
					for (Pair<Movable, Movable> p : segmentsToRemove)
					if ((segment.first == p.first && segment.second == p.second) || (segment.first == p.second && segment.second == p.first)) {
						alreadyin = true; break;
					}
					if (!alreadyin) segmentsToRemove.add(segment);
				}
			}

		// Visible junctions touched by an eraser segment, tested with the eraser stroke width, are
		// collected once each.
		ArrayList<Junction> junctionsToRemove = new ArrayList<Junction>();
		for (Pair<Point, Point> pair : path.getSegments())
			for (Junction j : Schematic.getJunctions()) 
				if (j.isVisible())
				if (Functions.lineCircleIntersect(pair.first, pair.second, Pen.ERASER.getStrokeWidth(), j.getCenter(), 0)) { 
					if (!junctionsToRemove.contains(j))
						junctionsToRemove.add(j);
				}
		
		ArrayList<Station> stationsToRemove = new ArrayList<Station>();
		for (Pair<Point, Point> pair : path.getSegments())
			for (Station s : Schematic.getStations()) {
				// A station is hit when the eraser crosses the segment returned by
				// calculatePosition.
				Pair<Point, Point> stationpos = s.calculatePosition();
				if (Functions.edgeIntersect(pair.first.x, pair.first.y, pair.second.x, pair.second.y, stationpos.first.x, stationpos.first.y, stationpos.second.x, stationpos.second.y))
				if (!stationsToRemove.contains(s)) stationsToRemove.add(s);
			}

		// Removal starts only after all hits are collected, so the schematic's lists are not
		// changed while they are being scanned.
		for (Pair<Movable, Movable> segment : segmentsToRemove)
			Schematic.eraseLineSegment(segment);
		for (Junction j : junctionsToRemove)
			Schematic.erase(j);
		for (Station s : stationsToRemove)
			Schematic.erase(s);
		
		path = new MyPath();
		// The count sums all three lists; e.g. 2 segments and 1 station give "3 objects removed",
		// and exactly 1 uses the singular.
		int removed =  segmentsToRemove.size() + junctionsToRemove.size() + stationsToRemove.size();
		String s = (removed == 1) ? removed + " object removed" : removed + " objects removed";
		
		callback.showMsg(s);
		invalidate();
	}
	
	private void touch_up_parallel(float x, float y) {
		ArrayList<Pair<Movable, Movable>> newParallels = new ArrayList<Pair<Movable, Movable>>();
		// Same crossing test as the eraser, collecting each crossed segment once whatever its
		// direction.
		for (Pair<Point, Point> pair : path.getSegments())
			for (Line l : Schematic.getLines())
			for (Pair<Movable, Movable> segment : l.getDrawableSegments()) {
				if (Functions.edgeIntersect(pair.first.x, pair.first.y, pair.second.x, pair.second.y, segment.first.getCenter().x, segment.first.getCenter().y, segment.second.getCenter().x, segment.second.getCenter().y)) {
					boolean alreadyin = false;
					for (Pair<Movable, Movable> p : newParallels)
					if ((segment.first == p.first && segment.second == p.second) || (segment.first == p.second && segment.second == p.first)) {
						alreadyin = true; break;
					}
					if (!alreadyin) newParallels.add(segment);
				}
			}
		
		int added, removed; added = removed = 0;
		// addDesiredParallel's result splits the tally: true counts as added, otherwise removed.
		for (Pair<Movable, Movable> parallel : newParallels) {
			if (Schematic.addDesiredParallel(parallel)) added++;
			else removed++;
		}
		
		callback.showMsg(added + " added, " + removed + " removed");
				
		// Parallel mode lasts for a single stroke.
		parallel_mode = false;
		path = new MyPath();
		invalidate();
	}
	
	private void touch_up_alignment(float x, float y) {
		// close the loop back to its starting point
		path.addPoint(path.getFirstCoord().x, path.getFirstCoord().y);
		// Alignment mode also lasts for one loop; detectLoopedNodes receives the closed path.
		alignment_mode = false;
		Alignment.detectLoopedNodes(path);
		path = new MyPath();
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order sets stacking: highlights first, then lines, parallels, junctions, bends and
		// stations, then the stroke, the grid and the wheel on top.
		if (parallel_mode) Functions.drawHighlight(canvas, Schematic.getDesiredParallels());
		Alignment.highlight(canvas);
		for (Line l : Schematic.getLines())
			l.draw(canvas);
		for (Parallel p : Schematic.getParallels()) 
			p.draw(canvas);
		for (Junction j : Schematic.getJunctions())
			j.draw(canvas);
		for (Bend b : Schematic.getBends())
			b.draw(canvas);
		for (Station s : Schematic.getStations())
			s.draw(canvas);
		if (eraser)
			path.draw(canvas, Pen.ERASER);
		else {
			// Selection strokes in parallel or alignment mode are drawn in magenta; Pen.NORMAL is
			// shared, so its colour is set again on every draw.
			if (parallel_mode || alignment_mode)
				Pen.setColor(Pen.NORMAL, Colour.MAGENTA.getRGB());
			else Pen.setColor(Pen.NORMAL, penColour);
			
			path.draw(canvas, Pen.NORMAL);
			
			// In alignment mode a straight line from the last point back to the first previews the
			// closed loop, drawn only when both ends exist.
			if (alignment_mode) {
				Point start = path.getFirstCoord();
				Point end = path.getLastCoord();
				if (start != null && end != null) 
					canvas.drawLine(start.x, start.y, end.x, end.y, Pen.NORMAL);
			}
		}
		
	    BalanceGrid.drawGrid(canvas);
		wheel.draw(canvas);
	}
	
	private void drawGrid(Canvas canvas) {
		for (int x = Global.GRID_RESOLUTION; x < Global.X_RES; x += Global.GRID_RESOLUTION)
			canvas.drawLine(x, 0, x, Global.Y_RES, Pen.GRID);	
		for (int y = Global.GRID_RESOLUTION; y < Global.Y_RES; y += Global.GRID_RESOLUTION) 
			canvas.drawLine(0, y, Global.X_RES, y, Pen.GRID);
	}

	/**
	 * Flips eraser; switching it off names the mode underneath, Pen or Grabber. The title is
	 * updated even when msg is false.
	 */
	public void toggleEraser(boolean msg) {
		if (eraser) {
			eraser = false;
			if (msg) {
				if (draw_mode) callback.showMsg("Pen");
				else callback.showMsg("Grabber");
			}
		} else {
			eraser = true;
			if (msg)
				callback.showMsg("Eraser");
		}
		callback.updateTitle();
	}
	
	/**
	 * Switches between drawing and move mode without touching eraser, which still overrides
	 * either.
	 */
	public void toggleEdit() {
		if (draw_mode) {
			draw_mode = false;
			callback.showMsg("Move Mode");
		} else {
			draw_mode = true;
			callback.showMsg("Drawing Mode");
		}
		callback.updateTitle();
	}
	
	public void clearAll() {
		Schematic.clearAll();
		invalidate();
	}
	
	public void setPenColour(int[] colour) {
		penColour = colour;
	}
	
	public int[] getPenColour() {
		return penColour;
	}
	
	public boolean isEraser() {
		return eraser;
	}
	
	public boolean isEditMode() {
		return !(draw_mode);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int _left, int _top, int _right, int _bottom) {
		// The right and bottom edges are stored as the global resolution, which equals width and
		// height when the view sits at the origin.
		Global.X_RES = _right;
		Global.Y_RES = _bottom;
		super.onLayout(changed, _left, _top, _right, _bottom);
	}
}
