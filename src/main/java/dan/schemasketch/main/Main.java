/*
 * Hosts the sketching screen: it records the screen size in Global, builds a MyView, and drives it
 * from an options menu with load, save, colour, eraser, mode, clear and optimise actions. Load and
 * save run through nested AlertDialog callbacks that hand off to IO, MapReader or SVGExport and
 * remember the chosen name in fileName. Optimising runs Optimiser.optimise on a background thread,
 * which reports progress through the Handler field, so every view and dialog update happens back
 * on the UI thread.
 */
package dan.schemasketch.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import dan.schemasketch.enums.Colour;
import dan.schemasketch.io.IO;
import dan.schemasketch.io.MapReader;
import dan.schemasketch.io.SVGExport;
import dan.schemasketch.layout.LayoutVars;
import dan.schemasketch.layout.Optimiser;
import dan.schemasketch.misc.Pen;

import java.util.ArrayList;

public class Main extends Activity {

	/**
	 * These constants serve both as menu item ids and as positions, because onCreateOptionsMenu
	 * adds the items in exactly this order (0 to 6). onPrepareOptionsMenu relies on that when it
	 * calls menu.getItem with them.
	 */
	private static final int COLOUR = 0;
	private static final int ERASE = 1;
	private static final int CLEAR = 2;
	private static final int OPTIMISE = 3;
	private static final int LOADSAVE = 4;
	private static final int EDIT = 5;
	private static final int UNDO = 6;

	private MyView msv = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Created at the end of onCreate and reused by showMsg, so each new message replaces the
	 * previous toast's text.
	 */
	private Toast message;
	/**
	 * Written by the optimiser thread just before Optimiser.optimise starts and read by the
	 * handler when the finish message (-1) arrives.
	 */
	private long optimiserStart;

	/**
	 * Name of the last loaded or saved map, used to prefill the save dialog; cleared by Clear All.
	 */
	private String fileName = "";

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch msv and progressDialog. Codes: -1 finished, -2 stopped by the user, 1 iteration
	 * progress, 2 label positioning, 3 post-processing.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			if(msg.what == -1){
				msv.invalidate();
				progressDialog.dismiss();
				String lastOptimiserTime = milliToSecs(System.currentTimeMillis() - optimiserStart);
				showMsg("Optimiser finished in " + lastOptimiserTime + ".");
				Log.d("test","Optimiser finished in " + lastOptimiserTime + ". Took " + Optimiser.iterations + " iterations.");
			}

			else if(msg.what == -2){
				msv.invalidate();
				progressDialog.dismiss();
				showMsg("Optimisation stopped.");
				Log.d("test","Optimisation stopped by user.");
			}

			else if(msg.what == 1){
				// arg1 is the current iteration stage and arg2 the pass within it, out of 3. For
				// example, with four ITERATIONS entries, arg1 = 2 and arg2 = 1 show "(2/4 - 1/3)".
				progressDialog.setMessage("Please wait... This may take a while. (" + msg.arg1 + "/" + LayoutVars.ITERATIONS.length + " - " + msg.arg2 + "/3)");
			}

			else if(msg.what == 2){
				progressDialog.setMessage("Please wait... This may take a while. (Positioning Labels)");
			}

			else if(msg.what == 3){
				progressDialog.setMessage("Please wait... This may take a while. (Post-processing)");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Global.X_RES and Global.Y_RES are filled in before MyView is constructed, because Global
		// marks both as needing initialisation.
		Global.ASSET_MANAGER = this.getResources().getAssets(); //Configs

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Global.X_RES = dm.widthPixels;
		Global.Y_RES = dm.heightPixels;
		
		msv = new MyView(this);
		setContentView(msv);

		Pen.makePens();

		updateTitle();

		message = Toast.makeText(getApplicationContext(), "Default", Toast.LENGTH_SHORT);
	}

	public void showMsg(String msg){
		message.setText(msg);
		message.show();
	}

	/**
	 * The result joins the mode (Move or Draw) with the active tool. For example, edit mode with
	 * the eraser on gives "SchemaSketch (3.2) - Move (Eraser)".
	 */
	public void updateTitle(){
		String title = "SchemaSketch (" + Global.VERSION + ")";

		if(msv.isEditMode()){
			title += " - Move";
			if(msv.isEraser())
				title += " (Eraser)";
			else
				title += " (Grabber)";
		}
		else{
			title += " - Draw";
			if(msv.isEraser())
				title += " (Eraser)";
			else
				title += " (Pen)";
		}

		setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, COLOUR, 0, "Colour");
		menu.add(0, ERASE, 0, "Eraser");
		menu.add(0, CLEAR, 0, "Clear All");
		menu.add(0, OPTIMISE, 0, "Optimise");
		menu.add(0, LOADSAVE, 0, "Load/Save");
		menu.add(0, EDIT, 0, "Mode: Move");
		menu.add(0, UNDO, 0, "???");

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The "???" item is hidden every time the menu opens, so the UNDO case can never be
		// reached from the menu.
		menu.getItem(UNDO).setVisible(false);

		//Update eraser button text
		if(msv.isEraser()){
			if(msv.isEditMode()){
				menu.getItem(ERASE).setTitle("Grabber");
			}

			else{
				menu.getItem(ERASE).setTitle("Pen");
			}
		}

		else{
			menu.getItem(ERASE).setTitle("Eraser");
		}

		//Update edit button text
		if(msv.isEditMode()){
			menu.getItem(EDIT).setTitle("Mode: Draw");
		}

		else{
			menu.getItem(EDIT).setTitle("Mode: Move");
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case LOADSAVE:
			AlertDialog.Builder option = new AlertDialog.Builder(this);
			option.setMessage("What do you want to do?")
			.setPositiveButton("Load", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					AlertDialog.Builder menu = new AlertDialog.Builder(Main.this);
					menu.setTitle("Select file to load:");
					final ArrayList<String> files = IO.getFileList();

					if(files == null){
						showMsg("Error reading file list.");
					}

					else{
						if(files.size() == 0){
							showMsg("No files found.");
						}

						else{
							final String[] filearray = new String[files.size()];
							for(String s : files){
								filearray[files.indexOf(s)] = s;
							}

							menu.setItems(filearray, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									//Load examples
									if(filearray[item].equals("Examples")){
										AlertDialog.Builder menu = new AlertDialog.Builder(Main.this);
										menu.setTitle("Select example to load:");
										final String[] filearray = MapReader.getMapList();

										menu.setItems(MapReader.getMapList(), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int item) {
												// fileName and the redraw change only when the load
												// reports success, so a failed load keeps the
												// previous name.
												boolean ok = MapReader.load(filearray[item], Main.this);
												if(ok){
													fileName = filearray[item];
													msv.invalidate();
												}
											}
										});
										menu.show();
									}

									//Load own files
									else{
										boolean ok = IO.load(filearray[item], Main.this);
										if(ok){
											fileName = filearray[item];
											msv.invalidate();
										}
									}
								}
							}).show();
						}
					}
				}
			});
			option.setNegativeButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// One dialog and one text field serve both formats. The format button chosen
					// decides the title and whether IO.save or SVGExport.export runs.
					final AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
					final EditText input = new EditText(Main.this);

					AlertDialog.Builder option = new AlertDialog.Builder(Main.this);
					option.setMessage("Select save file format")
					.setPositiveButton(".ss3", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							input.setText(fileName);

							alert.setView(input);
							alert.setTitle("Save .ss3 as:");
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String name = input.getText().toString().trim();
									// The trimmed text replaces fileName even when it is blank, so
									// a rejected blank save also clears the remembered name.
									fileName = name.trim();
									if(fileName.equals("")){
										showMsg("File not saved: Blank filename");
									}
									else{
										IO.save(name, Main.this);
									}
								}
							});

							alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});

							alert.show();
						}
					});
					option.setNegativeButton(".svg", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							input.setText(fileName);

							alert.setView(input);
							alert.setTitle("Save .svg as:");
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String name = input.getText().toString().trim();
									fileName = name.trim();
									if(fileName.equals("")){
										showMsg("File not saved: Blank filename");
									}
									else{
										SVGExport.export(name, Main.this);
									}
								}
							});

							alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});

							alert.show();
						}
					}).show();
				}
			}).show();

			handled = true;
			break;

		case COLOUR:
			// values() returns a fresh array, so the compaction below reorders only this local
			// copy, not the enum.
			final Colour[] colours = Colour.values();
			int toShow = 0;
			for(int a = 0; a < colours.length; a++){
				if(colours[a].isAvailable())
					toShow++;
			}

			// The available colours move to the front, so colours[item] is the row that was clicked.
			final String[] colourNames = new String[toShow];
			toShow = 0;
			for(int a = 0; a < colours.length; a++){
				if(colours[a].isAvailable()){
					colours[toShow] = colours[a];
					colourNames[toShow++] = colours[a].getName();
				}
			}

			new AlertDialog.Builder(this).setTitle("Pick a colour").setItems(colourNames, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int item) {
					Colour color = colours[item];
					try{
						showMsg(color.getName());
						msv.setPenColour(color.getRGB());
					}

					catch(IllegalArgumentException e){
						showMsg("Invalid colour - " + color);
					}
				}
			}).show(); 

			handled = true;
			break;

		case ERASE: 
			// Called with true here. The EDIT case calls it with false when leaving a mode with
			// the eraser on, so every mode change starts with the eraser off.
			msv.toggleEraser(true);
			handled = true;
			break;

		case EDIT:
			if(msv.isEraser())
				msv.toggleEraser(false);

			msv.toggleEdit();
			handled = true;
			break;

		case UNDO:
			Optimiser.preOptimise();
			msv.invalidate();

			handled = true;
			break;

		case CLEAR:
			new AlertDialog.Builder(Main.this)
			.setMessage("Are you sure you want to clear the screen?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					msv.clearAll();
					fileName = "";
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).show();

			handled = true;
			break;

		case OPTIMISE:
			// The Stop button only sets Optimiser.stop. The dialog stays open until the handler
			// receives -1 or -2.
			progressDialog = new ProgressDialog(Main.this);

			progressDialog.setTitle("Optimising");
			progressDialog.setMessage("Please wait... This may take a while.");
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Stop", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Optimiser.stop = true;
					progressDialog.setMessage("Stopping...");
				}
			});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();

			Thread t = new Thread(){
				public void run(){
					try{
						// The start time and iteration counter are reset on the worker thread
						// right before optimising, so the finish message reports the duration and
						// iteration count of this run only.
						optimiserStart = System.currentTimeMillis();
						Optimiser.iterations = 0;
						Optimiser.optimise(handler);
					}
					catch(Exception e){
						// On failure, sending -1 reuses the finish path so the dialog is dismissed
						// and the view redrawn.
						handler.sendEmptyMessage(-1);
						showMsg("An error occurred during optimisation");
						Log.d("test","An error occurred during optimisation:");
						Log.d("test",String.valueOf(e.getMessage()));
					}
				}
			};

			t.start();

			handled = true;
			break;

			// Handle item selection
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Dividing by 1000f keeps the fractional part, for example 1534 ms gives "1.534s".
	 */
	private String milliToSecs(long milli){
		float seconds = milli / 1000f;
		String s = String.valueOf(seconds);
		return s + "s";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
}
