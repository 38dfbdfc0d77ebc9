package dan.schemasketch.layout;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dan.schemasketch.diagram.Bend;
import dan.schemasketch.diagram.Junction;
import dan.schemasketch.diagram.Label;
import dan.schemasketch.diagram.Line;
import dan.schemasketch.diagram.Parallel;
import dan.schemasketch.diagram.Schematic;
import dan.schemasketch.diagram.Station;
import dan.schemasketch.enums.Direction;
import dan.schemasketch.enums.Position;
import dan.schemasketch.functionality.Functions;
import dan.schemasketch.interfaces.LabelObject;
import dan.schemasketch.interfaces.Movable;
import dan.schemasketch.interfaces.OnLine;
import dan.schemasketch.main.Global;
import dan.schemasketch.misc.Pair;
import dan.schemasketch.misc.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public abstract class Optimiser {
	public static boolean stop = false;
	public static int iterations = 0;
	public static final boolean DEBUG_OUTPUT = false;
	
	/** Begin the optimisation applied to the the Schematic.
	 * @param handler Sends messages concerning the current stage of the optimisation for the display
	 * of status bars updates.
	 */
	public static void optimise(Handler handler) {
		preOptimise();
		boolean hasChanged = true;
		Message temp = Message.obtain();
		
		for (int i = 0; i < LayoutVars.ITERATIONS.length; i++) {
			// The loop runs at most ITERATIONS.length times. It ends early once a full iteration
			// moves nothing, with ITERATIONS[i] as that iteration's search distance.
			if (!hasChanged) {
				break;
			} else {
				hasChanged = false;
			}
			iterations++;
			int dist = LayoutVars.ITERATIONS[i];
			Log.d("test", "Start of iteration " + iterations + ". Dist = " + dist);
			temp = Message.obtain();
			temp.what = 1;
			temp.arg1 = iterations;
			temp.arg2 = 1;
			// what=1 reports the phase: arg1 is the iteration and arg2 is the phase (1 single
			// node, 2 length clusters, 3 bend clusters).
			handler.sendMessage(temp);
			if (performSingleNodeOptimisation(dist) || hasChanged) {
				hasChanged = true;
			} else {
				hasChanged = false;
			}
			if (stop) break;
			
			temp = Message.obtain();
			temp.what = 1;
			temp.arg1 = iterations;
			temp.arg2 = 2;
			handler.sendMessage(temp);
			Log.d("test", "Finding length based clusters.");
			ArrayList<ArrayList<Movable>> clusterList = findLengthClusters();
			if (performClusteringOptimisation(clusterList, dist) || hasChanged) {
				hasChanged = true;
			} else {
				hasChanged = false;
			}
			if (stop) break;
			
			temp = Message.obtain();
			temp.what = 1;
			temp.arg1 = iterations;
			temp.arg2 = 3;
			handler.sendMessage(temp);
			Log.d("test", "Finding bend based clusters.");
			if (performClusteringOptimisation(findBendClusters(), dist) || hasChanged) {
				hasChanged = true;
			} else {
				hasChanged = false;
			}
			if (stop) break;
			Log.d("test", "Iteration complete");
		}
		
		// stop is cleared once it has been acted on, and -2 is sent. The later stages are skipped.
		if (stop) {
			stop = false;
			handler.sendEmptyMessage(-2);
		} else {
			Log.d("test", "Post-processing");
			handler.sendEmptyMessage(3);
			postProcess();
			if (stop) {
				stop = false;
				handler.sendEmptyMessage(-2);
			} else {		
				Log.d("test", "Positioning labels");
				handler.sendEmptyMessage(2);
				ArrayList<Label> toMoveFirst = moveLabelGroups();
				// On stop, moveLabelGroups returns null, so this check must come before that
				// result is used.
				if (stop) {
					stop = false;
					handler.sendEmptyMessage(-2);
				} else {
					moveIndividualLabels(toMoveFirst);		
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}
	/** Prepare the Schematic for optimisation by adding bends to long lines, identifying peripheries,
	 * snapping nodes to the grid, building the edge list and resetting all criteria calculations. */
	public static void preOptimise() {
		LayoutVars.setWeights();
		addBends();
		identifyPeripheries();
		snapToGrid();
		EdgeMap.buildEdgeList();
		Criteria.resetGlobal();
		(new Subgraph()).recalculateCriteria();
	}
	
	/** Post-process by removing near-straight passthrough Bends and balancing 
	 * the positions of Stations on a line.*/
	private static void postProcess() {
		ArrayList<Bend> toRemove = new ArrayList<Bend>();
		for (Bend b : Schematic.getBends()) {
			// Bends are collected first and erased afterwards, so the list being iterated is not
			// changed under the loop.
			if (b.isPassthroughNode() && b.passthroughAngle() < LayoutVars.BEND_REMOVE_ANGLE) {
				toRemove.add(b);
			}
		}
		for (Bend b : toRemove) {
			Schematic.erase(b);
		}
		// The removed bends ended segments, so parallels are detected again.
		Schematic.checkForParallels();
		stationBalance();
	}
	
	/** Evenly arrange Stations on a line. */
	private static void stationBalance() {
		// The cluster order comes from a breadth-first search, not from the line. It is re-sorted
		// below by index on the first line that holds every member.
		ArrayList<ArrayList<Movable>> clusters = findNPClusters();
		for (ArrayList<Movable> section : clusters) {
			Station s = null;
			boolean ok;
			outer: 
				for (Line l : Schematic.getLines()) {
					ok = true;
					for (Movable m : section) {
						if (!l.containsItem((OnLine)m)) {
							ok = false;
							break;
						}
					}
					if (!ok) continue;
					
					ArrayList<Pair<Movable,Integer>> section_temp = new ArrayList<Pair<Movable,Integer>>();
					int max = 0;
					for (Movable m : section) {
						int index = l.getMovables().indexOf(m);
						if (index > max) {
							max = index;
						}
						section_temp.add(new Pair<Movable,Integer>(m, index));
					}
					Movable[] temp = new Movable[max + 1];
					for (Pair<Movable,Integer> item : section_temp) {
						temp[item.second] = item.first;
					}
					
					section = new ArrayList<Movable>();
					for (int i = 0; i < temp.length; i++) {
						if (temp[i] != null) {
							section.add(temp[i]);
						}
					}
					break outer;
				}
			
			float len = 0;
			float stations = 0;
			Movable[] movs = section.toArray(new Movable[section.size()]);
			for (int i = 0; i < movs.length - 1; i++) {
				len += Functions.dist(movs[i].getCenter(), movs[i+1].getCenter());
				ArrayList<Station> s_arr = Schematic.getStationsOnSegment(new Pair<Movable,Movable>(movs[i], movs[i+1]));
				if (s_arr.size() > 0) {
					s = s_arr.get(0);
				}
				stations += s_arr.size();
			}
			// How long each 'division' of the section needs to be if all divisions were of the same length
			if (stations == 0) continue;
			// For example, a section 120 px long with 3 stations gives 30 px per division.
			// Segments of 50 and 70 px then get 1 and 2 stations.
			float evenSpaceDist = len / (1 + stations);
			int[] segments = new int[section.size() - 1];
			for (int i = 0; i < segments.length; i++) {
				float length = Functions.dist(movs[i].getCenter(), movs[i+1].getCenter());
				segments[i] = (int)(length / evenSpaceDist);
			}
			int tmp_sum = 0;
			for (int i = 0; i < segments.length; i++) {
				tmp_sum += segments[i];
			}
			// Ensure there are enough divisions to place every station evenly
			if (tmp_sum < stations) {
				// Stations left over after truncation all go to the last segment.
				segments[segments.length - 1] = (int)(stations - tmp_sum + segments[segments.length - 1]);
			}
			ArrayList<Station> stationsOnLine = new ArrayList<Station>();
			for (int i = 0; i < section.size() - 1; i++) {
				stationsOnLine.addAll(Schematic.getStationsOnSegment(new Pair<Movable,Movable>(section.get(i), section.get(i+1))));
			}
			
			ArrayList<OnLine> allObjects = new ArrayList<OnLine>();
			for (int i = 0; i < section.size() - 1; i++) {
				allObjects.add((OnLine)section.get(i));
				for (int j = 0; j < segments[i] && !stationsOnLine.isEmpty(); j++) {
					allObjects.add(stationsOnLine.get(0));
					stationsOnLine.remove(0);
				}
			}
			allObjects.add((OnLine)section.get(section.size()-1));
			
			/* Place all the appropriate objects into their correct position (easier to move them all at
			 * once than consider which have moved and where to place the ones that haven't.)*/
			ArrayList<Line> linesToEdit = s.getLines();
			for (Line l : linesToEdit) {
				int i_s = l.getOnline().indexOf(allObjects.get(0));
				int i_e = l.getOnline().indexOf(allObjects.get(allObjects.size()-1));
				if (i_s == -1 || i_e == -1) {
					break;
				}

				int pos = i_s;
				if (i_s > i_e) {
					// When the line runs the other way, the objects are reversed so they are
					// written in the line's own direction.
					Collections.reverse(allObjects);
				}
				for (OnLine on : allObjects) {
					l.remove(on);
				}
				if (i_s >= i_e) {
					pos = i_e;
				}
				// Inserting at one index in reverse order leaves allObjects in forward order on
				// the line.
				for (int i = allObjects.size() - 1; i >= 0; i--) {
					l.addOnLineAt(pos, allObjects.get(i));
				}
			}
		}
	}
	
	/** Add the desired number of bends to each line segment based on the number of Stations on it,
	 * counting existing passthrough Bends at either end, and place the new bends between the stations.*/
	private static void addBends() {
		for (Line l : Schematic.getLines()) {
			for (Pair<Movable, Movable> segment : l.getDrawableSegments()) {
				ArrayList<Station> stations = Schematic.getStationsOnSegment(segment);
				int numberOfBendsToAdd = getDesiredNumberOfBends(stations.size());
				if (segment.first instanceof Bend) {
					if (((Bend) segment.first).isPassthroughNode()) {
						// Passthrough bends already at either end count towards the desired
						// number, so this can drop to 0 or below and no bend is added.
						numberOfBendsToAdd--;
					} 
				}
				if (segment.second instanceof Bend) {
					if (((Bend) segment.second).isPassthroughNode()) {
						numberOfBendsToAdd--;
					} 
				}
				
				if (numberOfBendsToAdd > 0) {
					Bend[] new_bends = new Bend[numberOfBendsToAdd];
					float dx = segment.second.getCenter().x - segment.first.getCenter().x;
					float dy = segment.second.getCenter().y - segment.first.getCenter().y;
					
					for (int i = 0; i < new_bends.length; i++) {
						// New bends sit evenly on the straight segment. Two bends go at 1/3 and
						// 2/3 of the way along.
						float x = segment.first.getCenter().x + ((float) (i + 1) / (float)(new_bends.length + 1)) * dx;
						float y = segment.first.getCenter().y + ((float) (i + 1) / (float)(new_bends.length + 1)) * dy;
						Point point = new Point(x, y);
						new_bends[i] = new Bend(point);
					}
					
					Parallel par = Schematic.isParallel(segment.first, segment.second);
					if (par == null) {
						// The desired-parallel pair is split into sub-pairs only if the whole
						// segment was registered as one.
						if (Schematic.removeDesiredParallel(segment)) {
							Schematic.addDesiredParallel(new Pair<Movable, Movable>(segment.first, new_bends[0]));
							for (int i = 0; i < new_bends.length - 1; i++) {
								Schematic.addDesiredParallel(new Pair<Movable, Movable>(new_bends[i], new_bends[i+1]));
							}
							Schematic.addDesiredParallel(new Pair<Movable, Movable>(new_bends[new_bends.length-1], segment.second));
						}
						int stationCount;
						// An odd station count is rounded up to even before spacing. For example,
						// 4 stations and 2 bends give an offset of 2 and positions 1 and 3. The
						// bends go between stations 0–1 and 2–3.
						if (stations.size() % 2 == 1) {
							stationCount = stations.size() + 1;
						} else {
							stationCount = stations.size();
						}
						float bendOffset = (float) stationCount / (float) numberOfBendsToAdd;
						for (int i = 0; i < new_bends.length; i++) {
							int pos = (int)((i+1) * bendOffset) - 1;
							// Position -1 occurs only with no stations. The bend then goes between
							// the segment's two ends.
							if (pos == -1) {
								l.addOnLineBetween((OnLine)segment.first, (OnLine)segment.second, new_bends[i]);
							} else if (pos == 0) {
								l.addOnLineBetween((OnLine)segment.first, stations.get(pos), new_bends[i]);
							} else if (pos == stations.size()) {
								l.addOnLineBetween(stations.get(pos-1), (OnLine)segment.second, new_bends[i]);
							} else {
								l.addOnLineBetween(stations.get(pos-1), stations.get(pos), new_bends[i]);
							}
						}
					} else {
						// On a parallel segment the same bends are inserted into every line of the
						// parallel, so those lines keep sharing them.
						for (Line l2 : par.getLines()) {					
							if (Schematic.removeDesiredParallel(segment)) {
								Schematic.addDesiredParallel(new Pair<Movable, Movable>(segment.first, new_bends[0]));
								for (int i = 0; i < new_bends.length - 1; i++) {
									Schematic.addDesiredParallel(new Pair<Movable, Movable>(new_bends[i], new_bends[i+1]));
								}
								Schematic.addDesiredParallel(new Pair<Movable, Movable>(new_bends[new_bends.length-1], segment.second));
							}
							
							int stationCount;
							if (stations.size() % 2 == 1) {
								stationCount = stations.size() + 1;
							} else {
								stationCount = stations.size();
							}
							float bendOffset = (float) stationCount / (float) numberOfBendsToAdd;
							for (int i = 0; i < new_bends.length; i++) {
								int pos = (int)((i+1) * bendOffset) - 1;
								if (pos == -1) {
									l2.addOnLineBetween((OnLine)segment.first, (OnLine)segment.second, new_bends[i]);
								} else if (pos == 0) {
									l2.addOnLineBetween((OnLine)segment.first, stations.get(pos), new_bends[i]);
								} else if (pos == stations.size()) {
									l2.addOnLineBetween(stations.get(pos-1), (OnLine)segment.second, new_bends[i]);
								} else {
									l2.addOnLineBetween(stations.get(pos-1), stations.get(pos), new_bends[i]);
								}
							}
						}
					}
				}
			}
		}
		// Parallels are re-detected because the inserted bends have changed the segments.
		Schematic.checkForParallels();
	}
	
	/**  Calculates peripherally linked nodes and sets a Movable's peripheryMovable flag. */
	private static void identifyPeripheries() {
		ArrayList<Movable> ends = new ArrayList<Movable>();
		for (Movable m : Schematic.getAllMovable()) {
			m.setPeripheryMovable(false);
			// A node on no line counts as a termination node, but has no line to follow.
			if (m.isTerminationNode() && !m.getLines().isEmpty()) {
				ends.add(m);
			}
		}
		ArrayList<Movable> periphery = new ArrayList<Movable>();
		for (Movable m : ends) {
			periphery.add(m);
			// Only the first line of each node is followed.
			Movable last = (Movable)m.getLines().get(0).getNeighbours((OnLine)m, true, true).get(0);
			// Stops at the first node that is not passthrough, or at a node already recorded. When
			// neither neighbour is new, last is unchanged and already recorded, which ends the
			// loop.
			while (last.isPassthroughNode() && !periphery.contains(last)) {
				periphery.add(last);
				ArrayList<OnLine> neighbors = last.getLines().get(0).getNeighbours((OnLine)last, true, true);
				if (!periphery.contains(neighbors.get(0))) {
					last = (Movable)neighbors.get(0);
				} else if (!periphery.contains(neighbors.get(1))) {
					last = (Movable)neighbors.get(1);
				}
			}
		}
		for (Movable m : periphery) {
			m.setPeripheryMovable(true);
		}
	}
	
	/** Choose how many bends to add to a line based on the number of stations on that line.
	 * Ensures no more than 3 bends and no fewer than 1.
	 * @param stations The number of Stations on a given line segment.
	 * @return The desired number of bends to be added to a given line segment.
	 */
	private static int getDesiredNumberOfBends(int stations) {
		// For example, 0 stations give 1 bend, 4 give 2, and 10 or more give 3.
		int bends = (int)Math.ceil((float)stations/LayoutVars.BEND_DENSITY);
		if (bends < LayoutVars.BEND_MIN) {
			bends = LayoutVars.BEND_MIN;
		} else if (bends > LayoutVars.BEND_MAX) {
			bends = LayoutVars.BEND_MAX;
		}
		return bends;
	}
	
	/** Tests every node in Schematic being moved in any direction on the grid up to a distance calculated
	 * by LayoutVars.ITERATIONS and keeps the best position as determined by Criteria.
	 * @param dist The distance in number of grid units each Movable can be moved in any direction.
	 * @return True if a node has moved.
	 */
	private static boolean performSingleNodeOptimisation(int dist) {
		boolean hasChanged = false;
		for (Movable mov : Schematic.getAllMovable()) {
			Subgraph sg = getCriteriaSubGraph(mov);
			Point gridPos = getGridPos(mov);
			Point bestPos = null;
			float bestCriteriaSum = totalSumCriteria();
			for (int d = 1; d <= dist; d++) {
				// The offsets -d, 0 and d on each axis give 9 candidates per ring. The node's own
				// cell is occupied by itself, so onGrid rejects it. The starting score is the
				// baseline instead.
				for (int y = -d; y <= d; y += d) {
					for (int x = -d; x <= d; x += d) {
						if (stop) return false;
						Point newPoint = new Point(gridPos.x + x, gridPos.y + y);
						if (onGrid(newPoint)) {
							// Grid index i maps to pixel i*5. Trial positions are always restored
							// to the exact grid pixel, not to any earlier off-grid centre.
							mov.move(new Point(newPoint.x*Global.GRID_RESOLUTION, newPoint.y*Global.GRID_RESOLUTION));
							sg.recalculateCriteria();
							float criteriaSum = totalSumCriteria();
							if (criteriaSum < bestCriteriaSum) {
								bestPos = newPoint;
								bestCriteriaSum = criteriaSum;
							}
							mov.move(new Point(gridPos.x*Global.GRID_RESOLUTION, gridPos.y*Global.GRID_RESOLUTION));
						}
					}
				}
			}
			if (bestPos != null) {
				mov.move(new Point(bestPos.x*Global.GRID_RESOLUTION, bestPos.y*Global.GRID_RESOLUTION));
				// The grid array changes only when a better cell is accepted, so it stays in step
				// with the final positions.
				grid[(int)gridPos.x][(int)gridPos.y] = null;
				grid[(int)bestPos.x][(int)bestPos.y] = mov;
				hasChanged = true;
			}
			// Recalculated after the node settles, so cached criteria reflect its final position
			// before the next node is tried.
			sg.recalculateCriteria();
			Log.d("test", "Single node optimisation complete (" + (Schematic.getAllMovable().indexOf(mov) + 1) + 
					" of " + Schematic.getAllMovable().size() + ")");
		}
		return hasChanged;
	}
	
	/** Find clusters of Movables connected by Edges that are not of a normal length. Clusters consist 
	 * only of Movables connected to a Movable via an edge that is longer or shorter than the target length for that edge.
	 * @return A list of all identified clusters, each of which contain a minimum of two movables.
	 */
	private static ArrayList<ArrayList<Movable>> findLengthClusters() {
		ArrayList<ArrayList<Movable>> clusterList = new ArrayList<ArrayList<Movable>>();
		ArrayList<Edge> edges = EdgeMap.getEdges();	
		
		ArrayList<Edge> wrongLengthEdges = new ArrayList<Edge>();
		for (Edge e : edges) {
			float targetLen = Criteria.getTargetLength(e);
			float actualLen = Functions.length(e);
			if (Math.abs(targetLen - actualLen) > LayoutVars.LENGTH_CLUSTERING_THRESHOLD) {
				wrongLengthEdges.add(e);
			}
		}
		
		for (Edge e : wrongLengthEdges) {
			Movable start = e.getStart();
			Movable end = e.getEnd();
			outer: 
				for (ArrayList<Movable> cluster : clusterList) {
					for (Movable mov : cluster) {
						if (mov == start) {
							start = null;
						} else if (mov == end) {
							end = null;
						}
						if (start == null && end == null) {
							break outer;
						}
					}
				}
			if (start != null) {
				ArrayList<Movable> cluster = lengthBFS(start, end);
				if(cluster != null) {
					if (cluster.size() > 1) {
						clusterList.add(cluster);
					}
				}
			}
			
			if (end != null) {
				ArrayList<Movable> cluster = lengthBFS(end, start);
				if (cluster != null) {
					if (cluster.size() > 1) {
						clusterList.add(cluster);
					}
				}
			}
		}
		return clusterList;
	}
	
	/** Move clusters a principal direction and distance purely based on minimising the criteria score.
	 * Recalculates all the criteria values on the subgraph, meaning this takes into account how the
	 * behaviour between a cluster and the rest of the graph.
	 * @param clusterList A list of all clusters, each of which contain a minimum of two movables.
	 * @param dist The distance in number of grid units each Movable can be moved in any direction.
	 * @return True if a node has moved.
	 */
	private static boolean performClusteringOptimisation(ArrayList<ArrayList<Movable>> clusterList, int dist) {
		boolean hasChanged = false;
		for (ArrayList<Movable> cluster : clusterList) {
			Subgraph sg = getCriteriaSubGraph(cluster);
			int bestOffset_x = 0;
			int bestOffset_y = 0;
			float bestCriteriaSum = totalSumCriteria();
			for (int d = 1; d <= dist; d++) {
				for (int y = -d; y <= d; y += d) {
					for (int x = -d; x <= d; x += d) {
						if (stop) return false;
						if (x == 0 && y == 0) continue;
						/* Only consider the possibility of moving the cluster if all the cluster nodes can move
						 * to their new positions.*/
						boolean canMove = true;
						for (Movable m : cluster) {
							Point gridPos = getGridPos(m);
							// A target cell may be held by another member of the same cluster,
							// because all members move together.
							if (!onGridCluster(new Point(gridPos.x + x, gridPos.y + y), cluster)) {
								canMove = false;
								break;
							}
						}
						
						if (canMove) {
							for (Movable mov : cluster) {
								// Trial moves are relative to the current pixel centre, and the
								// loop below undoes them. The grid array is only touched once the
								// best offset is known.
								mov.move(new Point(mov.getCenter().x + (x * Global.GRID_RESOLUTION), mov.getCenter().y + (y * Global.GRID_RESOLUTION)));
							}
							sg.recalculateCriteria();
							float criteriaSum = totalSumCriteria();
							if (criteriaSum < bestCriteriaSum) {
								bestOffset_x = x;
								bestOffset_y = y;
								bestCriteriaSum = criteriaSum;
							}
							for (Movable mov : cluster) {
								mov.move(new Point(mov.getCenter().x - (x * Global.GRID_RESOLUTION), mov.getCenter().y - (y * Global.GRID_RESOLUTION)));
							}
						}
					}
				}
			}
			
			if (Math.abs(bestOffset_x) + Math.abs(bestOffset_y) > 0) {
				// Every old cell is cleared before any new cell is filled. Members that shift onto
				// a cell another member has just left are therefore not overwritten.
				ArrayList<Pair<Movable,Point>> list = new ArrayList<Pair<Movable,Point>>();
				for (Movable mov : cluster) {
					Point gridPos = getGridPos(mov);
					list.add(new Pair<Movable, Point>(mov, gridPos));
					grid[(int)gridPos.x][(int)gridPos.y] = null;
				}
				for (Pair<Movable, Point> p : list) {
					p.first.move(new Point(p.first.getCenter().x + (bestOffset_x * Global.GRID_RESOLUTION), p.first.getCenter().y + (bestOffset_y * Global.GRID_RESOLUTION)));
					grid[(int)p.second.x + bestOffset_x][(int)p.second.y + bestOffset_y] = p.first;
				}
				hasChanged = true;
			}
			sg.recalculateCriteria();
			Log.d("test", "Cluster optimisation complete (" + (clusterList.indexOf(cluster) + 1) + " of " + clusterList.size() + ")");
		}
		return hasChanged;
	}
	
	/** Starting from a node, breadth-first-search neighbouring nodes that are directly adjacent on a line
	 * and connected by edges within a few pixels of their target length.
	 * @param startNode The node the search starts from.
	 * @param endNode The node at the other end of the wrongly sized edge.
	 * @return A cluster of movables where each Movable is connected by edges that are all within
	 * a few pixels of their target length, or null if endNode is reached.
	 */
	private static ArrayList<Movable> lengthBFS(Movable startNode, Movable endNode) {
		ArrayList<Movable> graph = new ArrayList<Movable>();
		LinkedList<Movable> queue = new LinkedList<Movable>();
		
		graph.add(startNode);
		queue.offer(startNode);
		
		while (queue.size() > 0) {
			Movable currentObject = queue.poll();
			ArrayList<OnLine> neighbours = Schematic.getNeighbours((OnLine)currentObject, true, false);
			for (OnLine neighbour : neighbours) {
				if (!graph.contains(neighbour)) {
					int stations = -1;
					for (Line l : Schematic.getLines()) {
						if (l.containsItem((OnLine)currentObject) && l.containsItem(neighbour)) {
							if (l.getDistance((OnLine)currentObject, neighbour, true) == 1) {
								// Only whether some line has the two nodes directly adjacent
								// matters here. The station count serves as a found flag and is
								// not otherwise read.
								stations = l.getDistance(neighbour, (OnLine)currentObject, false) - 1;
								break;
							}
						}
					}
					if (stations != -1) {
						float targetlen = Criteria.getTargetLength(new Edge(currentObject, (Movable)neighbour));
						float len = Functions.dist(currentObject.getCenter(), neighbour.getCenter());
						// The strict limit of 2 here mirrors the "> 2" test in findLengthClusters.
						// An edge exactly 2 px from its target is neither flagged nor followed.
						if (Math.abs(targetlen - len) < LayoutVars.LENGTH_CLUSTERING_THRESHOLD) {
							graph.add((Movable)neighbour);
							queue.offer((Movable)neighbour);
							// Reaching the other end of the wrong-length edge means both its ends
							// would move together. Shifting such a cluster cannot change that
							// edge's length, so the whole cluster is discarded.
							if (neighbour == endNode) {
								return null;
							}
						}
					}
				}
			}
		}
		
		return graph;
	}
	
	/** Find clusters of Movables based on being part of a connected sequence of line segments that all
	 * share the same angle.
	 * @return A list of all identified clusters.
	 */
	private static ArrayList<ArrayList<Movable>> findBendClusters() {
		ArrayList<ArrayList<Movable>> clusterList = new ArrayList<ArrayList<Movable>>();
		ArrayList<Pair<Movable,Movable>> allSegments = new ArrayList<Pair<Movable,Movable>>();
		for (Line l : Schematic.getLines()) {
			for (Pair<Movable,Movable> segment : l.getDrawableSegments()) {
				if (getSegment(segment, allSegments) == null) {
					allSegments.add(segment);
				}
			}
		}	

		while (!allSegments.isEmpty()) {
			Pair<Movable,Movable> segment = allSegments.get(0);
			ArrayList<Movable> cluster = colinearBFS(segment, allSegments);
			
			for (int i = 0; i < cluster.size() - 1; i++) {
				Pair<Movable,Movable> seg = new Pair<Movable,Movable>(cluster.get(i), cluster.get(i + 1));
				allSegments.remove(getSegment(seg, allSegments));
			}
			clusterList.add(cluster);
		}
	
		return clusterList;
	}
	
	/** Find clusters of connected passthrough nodes, together with the nodes bounding them.
	 * @return A list of all identified clusters.
	 */
	private static ArrayList<ArrayList<Movable>> findNPClusters() {
		ArrayList<ArrayList<Movable>> clusterList = new ArrayList<ArrayList<Movable>>();
		ArrayList<Movable> p_nodes = new ArrayList<Movable>();
		for (Movable m : Schematic.getAllMovable()) {	
			if (m.isPassthroughNode()) {
				p_nodes.add(m);
			}
		}

		while (!p_nodes.isEmpty()) {
			Movable p_node = p_nodes.get(0);
			// The nodes that are not passthrough are bounding nodes. They are added but never
			// expanded.
			ArrayList<Movable> cluster = NPBFS(p_node);
			for (int i = 0; i < cluster.size() - 1; i++) {
				p_nodes.remove(cluster.get(i));
			}
			clusterList.add(cluster);
		}
		
		return clusterList;
	}
	
	/** Breadth-first-search from a node through passthrough nodes, also collecting the first
	 * non-passthrough node reached in each direction.
	 * @param initialNode The node the search starts from.
	 * @return All nodes found by the search.
	 */
	private static ArrayList<Movable> NPBFS(Movable initialNode) {
		ArrayList<Movable> graph = new ArrayList<Movable>();
		LinkedList<Movable> queue = new LinkedList<Movable>();
		
		graph.add(initialNode);
		queue.offer(initialNode);
		
		while (queue.size() > 0) {
			Movable currentObject = queue.poll();
			ArrayList<OnLine> neighbours = Schematic.getNeighbours((OnLine)currentObject, true, false);
			for (OnLine neighbour : neighbours) {
				if (!graph.contains(neighbour)) {
					// Only passthrough nodes are queued, so the search stops at the first other
					// node in each direction.
					if (((Movable)neighbour).isPassthroughNode()) {
						graph.add((Movable)neighbour);
						queue.offer((Movable)neighbour);
					} else {
						graph.add((Movable)neighbour);
					}
				}
			}
		}
		
		return graph;
	}
	
	/** Iterate over the ArrayList to find a specific segment. Deals with the fact that segments
	 * might be identical yet consist of the pair with the elements in a different order.
	 * @param item The segment to be found.
	 * @param list The segment to search.
	 * @return The segment if it is in the list, null otherwise.
	 */
	private static Pair<Movable,Movable> getSegment(Pair<Movable,Movable> item, ArrayList<Pair<Movable,Movable>> list) {
		// Segments are compared by identity in either order, so (a, b) and (b, a) match.
		for (Pair<Movable,Movable> segment : list) {
			if ((segment.first == item.first && segment.second == item.second) ||
					(segment.first == item.second && segment.second == item.first)) {
				return segment;
			}
		}
		return null;
	}
	
	/** Taking a segment, breadth-first-search all connected segments and return the nodes of all
	 * segments that have the same angle as the initial segment.
	 * @param initialSegment The initially searched segment.
	 * @return The nodes of all connected segments sharing the initial segment's angle.
	 */
	private static ArrayList<Movable> colinearBFS(Pair<Movable,Movable> initialSegment, ArrayList<Pair<Movable,Movable>> segments) {
		// Angles are truncated to whole degrees and folded into [0, 180), so a segment and its
		// reverse compare equal. For example, atan2 of -135° becomes 45° and 180° becomes 0°. Only
		// exact integer matches join a cluster.
		int ref_angle = (int)(Math.atan2(initialSegment.second.getCenter().y - initialSegment.first.getCenter().y,
				initialSegment.second.getCenter().x - initialSegment.first.getCenter().x) * (180 / Math.PI));
		if (ref_angle < 0) {
			ref_angle += 180;
		}
		ref_angle %= 180;
		ArrayList<Pair<Movable,Movable>> graph = new ArrayList<Pair<Movable,Movable>>();
		LinkedList<Pair<Movable,Movable>> queue = new LinkedList<Pair<Movable,Movable>>();
		
		queue.offer(initialSegment);
		
		while (queue.size() > 0) {
			Pair<Movable,Movable> currentSegment = queue.poll();
			int current_angle = (int)(Math.atan2(currentSegment.second.getCenter().y - currentSegment.first.getCenter().y,
					currentSegment.second.getCenter().x - currentSegment.first.getCenter().x) * (180 / Math.PI));
			if (current_angle < 0) {
				current_angle += 180;
			}
			current_angle %= 180;
			
			if (ref_angle == current_angle) {
				graph.add(currentSegment);
				ArrayList<Pair<Movable,Movable>> otherSegments = new ArrayList<Pair<Movable,Movable>>();
				ArrayList<OnLine> neighbors = Schematic.getNeighbours((OnLine)currentSegment.first, true, false);
				for (OnLine on : neighbors) {
					if (on != currentSegment.second) {
						otherSegments.add(new Pair<Movable,Movable>(currentSegment.first, (Movable)on));
					}
				}
				ArrayList<OnLine> neighbors1 = Schematic.getNeighbours((OnLine)currentSegment.second, true, false);
				for (OnLine on : neighbors1) {
					if (on != currentSegment.first) {
						otherSegments.add(new Pair<Movable,Movable>(currentSegment.second, (Movable)on));
					}
				}
				
				for (Pair<Movable,Movable> segment : otherSegments) {
					if (getSegment(segment, graph) == null) {
						boolean inqueue = false;
						for (Pair<Movable,Movable> queue_seg : queue) {
							if ((segment.first == queue_seg.first && segment.second == queue_seg.second) ||
									(segment.first == queue_seg.second && segment.second == queue_seg.first)) {
								inqueue = true;
								break;
							}
						}
						if (!inqueue) {
							queue.offer(segment);
						}
					}
				}
			}
		}
		
		ArrayList<Movable> nodeGraph = new ArrayList<Movable>();
		// Every segment after the first starts at a node already found, so its new node goes on
		// at the end it extends, which keeps the nodes in path order.
		for (Pair<Movable,Movable> segment : graph) {
			if (!nodeGraph.contains(segment.first)) {
				nodeGraph.add(segment.first);
			}
			if (!nodeGraph.contains(segment.second)) {
				nodeGraph.add(segment.first == nodeGraph.get(0) ? 0 : nodeGraph.size(), segment.second);
			}
		}
		return nodeGraph;
	}
	
	/** Finds all the bend clusters and moves their labels (by group) to the position and direction
	 * with the fewest intersections with lines and other labels.
	 * @return The labels of non-terminal Junctions at the ends of clusters, which are not placed in a group.
	 */
	private static ArrayList<Label> moveLabelGroups() {
		ArrayList<Label> toCheckFirst = new ArrayList<Label>();
		ArrayList<ArrayList<Movable>> clusters = findBendClusters();
		ArrayList<ArrayList<Label>> groups = new ArrayList<ArrayList<Label>>();
		
		for (ArrayList<Movable> cluster : clusters) {
			if (cluster.size() >= 2) {
				ArrayList<Label> new_group = new ArrayList<Label>();
				Movable first = cluster.get(0);
				/* The first and last labels need to be treated differently to the others as 
				 * they're associated with Junctions and will cause problems if they're always
				 * kept the same direction. Much easier to flag them up and look at them individually.*/
				if (first instanceof Junction) {
					if (!((Junction)first).getLabel().getText().equals("")) {
						if (first.isTerminationNode()) {
							new_group.add(((Junction)first).getLabel());
						} else {
							if (!toCheckFirst.contains(((Junction)first).getLabel())) {
								toCheckFirst.add(((Junction)first).getLabel());
							}
						}
					}
				}
				for (int i = 1; i < cluster.size(); i++) {
					for (Station s : Schematic.getStationsOnSegment(new Pair<Movable,Movable>(cluster.get(i-1), cluster.get(i)))) {
						// Labels with empty text are left out of every group.
						if (!s.getLabel().getText().equals("")) {
							new_group.add(s.getLabel());
						}
					}
				}
				Movable last = cluster.get(cluster.size() - 1);
				if (last instanceof Junction) {
					if (!((Junction)last).getLabel().getText().equals("")) {
						if (last.isTerminationNode()) {
							new_group.add(((Junction)last).getLabel());
						} else {
							if (!toCheckFirst.contains(((Junction)last).getLabel())) {
								toCheckFirst.add(((Junction)last).getLabel());
							}
						}
					}
				}
				if (!new_group.isEmpty()) {
					
					groups.add(new_group);
				}
			}
		}
		
		for (ArrayList<Label> group : groups) {
			Position best_p = null;
			Direction best_d = null;
			int best_intersects = 0;
			positions:
				for (Position p : Position.values()) {
					for (Direction d : Direction.values()) {
						if (stop) return null;
						for (Label l : group) {
							l.moveLabel(p, d);
						}
						
						int intersects = 0;
						
						for (Line line : Schematic.getLines()) {
							for (Pair<Movable,Movable> segment : line.getDrawableSegments()) {
								for (Label l : group) {
									if (Functions.rectLineIntersect(l.getLabelBoundingBox(), segment)) {
										intersects++;
									}
								}
							}
						}
						
						ArrayList<LabelObject> all_labels = Schematic.getAllLabelObjects();
						for (LabelObject label_ob : all_labels) {
							for (Label l : group) {
								if (label_ob != l) {
									if (label_ob.getLabel().getText().equals("")) {
										break;
									}
									if (Functions.labelLabelIntersect(l, label_ob.getLabel())) {
										intersects++;
									}
								}
							}
						}
						
						// The first combination tried is always taken, so best_p is never null
						// after the search when at least one Position and Direction exist.
						if (intersects < best_intersects || best_p == null) {
							best_p = p;
							best_d = d;
							best_intersects = intersects;
						}
						// A placement without any intersections ends the search for this group
						if (best_intersects == 0) {
							break positions;
						}
					}
				}
			for (Label l : group) {
				l.moveLabel(best_p, best_d);
			}
		}
		return toCheckFirst;
	}
	
	/** For every label, move it to the position with the fewest intersections with lines and
	 * other labels, breaking ties by the label consistency criteria.
	 * @param toCheckFirst The ArrayList output from the moveLabelGroups function, containing the labels
	 * to be placed first.
	 */
	private static void moveIndividualLabels(ArrayList<Label> toCheckFirst) {
		for (LabelObject l : Schematic.getAllLabelObjects()) {
			if (!toCheckFirst.contains(l.getLabel())) {
				toCheckFirst.add(l.getLabel());
			}
		}
		
		for (Label l : toCheckFirst) {
			Position best_p = null;
			Direction best_d = null;
			int best_intersects = 0;
			int best_criteria = 0;
			
			for (Position p : Position.values()) {
				for (Direction d : Direction.values()) {
					if (stop) return;
					l.moveLabel(p, d);
					
					int intersects = 0;
					
					for (Line line : Schematic.getLines()) {
						for (Pair<Movable,Movable> segment : line.getDrawableSegments()) {
							if (Functions.rectLineIntersect(l.getLabelBoundingBox(), segment)) {
								intersects++;
							}
						}
					}
					
					ArrayList<LabelObject> all_labels = Schematic.getAllLabelObjects();
					for (LabelObject label_ob : all_labels) {
						if (label_ob != l) {
							if (label_ob.getLabel().getText().equals("")) {
								continue;
							}
							if (Functions.labelLabelIntersect(l, label_ob.getLabel())) {
								intersects++;
							}
						}
					}
					
					int labelConsistency = Criteria.labelConsistency(l.getParent());
					
					if (intersects < best_intersects || best_p == null) {
						best_p = p;
						best_d = d;
						best_intersects = intersects;
						best_criteria = labelConsistency;
					} else if (intersects == best_intersects && labelConsistency < best_criteria){
						best_p = p;
						best_d = d;
						best_intersects = intersects;
						best_criteria = labelConsistency;
					}
				}
			}
			l.moveLabel(best_p, best_d);
		}
	}
	
	public static Movable[][] grid;
	/** Snap every Movable onto a grid.
	 */
	public static void snapToGrid() {
		// Cells are 5 px square. For example, X_RES 803 gives (800/5)+1 = 161 columns. Index 0 is
		// never used, as the loops start at 1, cap uses a minimum of 1 and onGrid requires > 0, so
		// usable pixels run from 5 to 800.
		grid = new Movable[((Global.X_RES - 3) / Global.GRID_RESOLUTION) + 1][((Global.Y_RES - 3) / Global.GRID_RESOLUTION) + 1];
		
		for (Movable mov : Schematic.getAllMovable()) {
			float closest_x = Functions.closest(mov.getCenter().x, Global.GRID_RESOLUTION);
			float closest_y = Functions.closest(mov.getCenter().y, Global.GRID_RESOLUTION);
			int grid_pos_x = (int)cap(closest_x / Global.GRID_RESOLUTION, 1, grid.length - 1);
			int grid_pos_y = (int)cap(closest_y / Global.GRID_RESOLUTION, 1, grid[0].length - 1);
			
			if (grid[grid_pos_x][grid_pos_y] == null) {
				grid[grid_pos_x][grid_pos_y] = mov;
			} else {
				Point pos = new Point(closest_x, closest_y);
				// Whichever Movable is nearer the cell keeps it, and the other goes to the nearest
				// free cell. If no cell is free, that Movable stays off the grid and getGridPos
				// returns null for it.
				if (Functions.dist(mov.getCenter(), pos) < Functions.dist(grid[grid_pos_x][grid_pos_y].getCenter(), pos)) {
					Movable m = grid[grid_pos_x][grid_pos_y];
					grid[grid_pos_x][grid_pos_y] = mov;
					Point closestFree = getClosestGrid(m);
					if (closestFree != null) {
						grid[(int)closestFree.x][(int)closestFree.y] = m;
					}
				} else {
					Point closestFree = getClosestGrid(mov);
					if (closestFree != null) {
						grid[(int)closestFree.x][(int)closestFree.y] = mov;
					}
				}
			}
		}
		
		// Every placed Movable is moved onto its cell's pixel position only after all conflicts
		// are settled.
		for (int y = 1; y < grid[0].length; y++) {
			for (int x = 1; x < grid.length; x++) {
				if (grid[x][y] != null) {
					grid[x][y].move(new Point(x * Global.GRID_RESOLUTION, y * Global.GRID_RESOLUTION));
				}
			}
		}
	}
	
	/** Cap x between min and max - if it's outside those bounds, make it equal min or max.
	 * @return A capped version of x.
	 */
	public static float cap(float x, float min, float max) {
		// For example, cap(0, 1, 160) is 1 and cap(170, 1, 160) is 160.
		return x > max ? max : x < min ? min : x;
	}
	
	/** Finds an empty grid space closest to the given Movable.
	 * @param o The Movable we need to find the closest free grid space to.
	 * @return Null if there are no free spaces, the grid position of the closest free space to o otherwise.
	 */
	private static Point getClosestGrid(Movable o) {
		Pair<Point,Float> closest = null;
		
		for (int y = 1; y < grid[0].length; y++) {
			for (int x = 1; x < grid.length; x++) {
				if (grid[x][y] == null) {
					Point gridCoord = new Point(x * Global.GRID_RESOLUTION, y * Global.GRID_RESOLUTION);
					if (closest == null) {
						closest = new Pair<Point,Float>(gridCoord, Functions.dist(gridCoord , o.getCenter()));
					} else {
						float dist = Functions.dist(gridCoord , o.getCenter());
						// The strict comparison keeps the first of equally near cells, scanning
						// row by row.
						if (dist < closest.second) {
							closest = new Pair<Point,Float>(gridCoord, dist);
						}
					}
				}
			}
		}
		if (closest == null) {
			return null;
		} else {
			return new Point(closest.first.x / Global.GRID_RESOLUTION, closest.first.y / Global.GRID_RESOLUTION);
		}
	}
	
	/** Given a node, finds the grid position of that node.
	 * @param mov The Movable we wish to find the position of.
	 * @return The grid position of the Movable if found, otherwise null.
	 */
	private static Point getGridPos(Movable mov) {
		for (int y = 1; y < grid[0].length; y++) {
			for (int x = 1; x < grid.length; x++) {
				if (grid[x][y] == mov) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}
	
	/** Determine whether the grid position given is within bounds and has no current occupant.
	 * @param p The Point we wish to search the grid for.
	 * @return True if the position is within bounds and has no occupant, false otherwise.
	 */
	private static boolean onGrid(Point p) {
		if (p.x > 0 && p.y > 0 && p.x < grid.length && p.y < grid[0].length) {
			if (grid[(int)p.x][(int)p.y] == null) {
				return true;
			}
		}
		return false;
	}
	
	/** Determine whether the grid position given is within bounds and either has no current occupant
	 * or is an existing occupant belonging to the cluster.
	 * @param p The Point we wish to search the grid for.
	 * @param cluster The cluster the selected Movable is being moved in.
	 * @return True if the given point is within bounds and either has no occupant or an occupant belonging
	 * to the cluster.
	 */
	private static boolean onGridCluster(Point p, ArrayList<Movable> cluster) {
		// Same bounds as onGrid. Row and column 0 are excluded.
		if (p.x > 0 && p.y > 0 && p.x < grid.length && p.y < grid[0].length) {
			Movable inthispos = grid[(int)p.x][(int)p.y];
			if (inthispos == null || cluster.contains(inthispos)) {
				return true;
			}
		}
		return false;
	}
	
	/** Calculate the neighbouring movables of a given movable, forming a subgraph from the specified movable.
	 * @return A subgraph made of the movable, its neighbours, and the moveable's edges.
	 */
	private static Subgraph getCriteriaSubGraph(Movable mov) {		
		// The subgraph is the node, its direct neighbours and the edges joining them. Those are
		// the values a move of this node can change.
		ArrayList<OnLine> nodes_t = Schematic.getNeighbours((OnLine)mov, true, false);
		ArrayList<Movable> nodes = new ArrayList<Movable>();
		for (OnLine on : nodes_t) {
			nodes.add((Movable)on);
		}
		ArrayList<Edge> edges = new ArrayList<Edge>();
		for (Movable on : nodes) {
			edges.add(EdgeMap.findEdge(mov, on));
		}
		
		nodes.add(mov);
		return new Subgraph(nodes, edges);
	}
	
	/** Calculate the neighbouring movables, edges and line segments of a given group of movables, 
	 * forming a subgraph from the specified ArrayList of movables.
	 * @param mov The given ArrayList of movables to be turned into a subgraph.
	 * @return A subgraph made of the movable, its neighbours, edges and line segments.
	 */
	private static Subgraph getCriteriaSubGraph(ArrayList<Movable> mov) {
		Subgraph sg = null;
		for (Movable m : mov) {
			if (sg == null) {
				sg = getCriteriaSubGraph(m);
			} else {
				sg.combineWith(getCriteriaSubGraph(m));
			}
		}
		return sg;
	}
	
	/** Sum the current criteria values of every edge and movable, plus the global criteria.
	 * @return The sum of all the current criteria values.
	 */
	private static float totalSumCriteria() {
		float total = 0;
		for (Edge e : EdgeMap.getEdges()) {
			total += e.getCriteriaSum();
		}
		for (Movable m : Schematic.getAllMovable()) {
			total += m.getCriteriaSum();
		}
		return (total + Criteria.getGlobalCriteriaSum());
	}
	
	/** Prints the criteria scores for a given iteration to the logcat, tagged with "vals".
	 * @param iter The iteration we wish to examine.
	 */
	public static void printCriteriaValues(int iter) {
		// The header is written only for iteration 0. Its columns follow the order of the values
		// logged below.
		if (iter == 0) Log.d("vals", "SSv" + Global.VERSION + ",Octolinearity,Edge Length,Line Straightness,Line Straightness Through Nodes,Line Straightness at peripheries,Symmetry,Parallels,Occlusions,Crossings,Balance,Total");
		float octo = 0;
		float elen = 0;
		for (Edge e : EdgeMap.getEdges()) {
			octo += e.getOctilinearity();
			elen += e.getEdgeLength();
		}
		float lineStraightness = 0;
		float lineStraightnessThroughThis = 0;
		float lineStraightnessPeriphery = 0;
		float symmetry = 0;
		for (Movable j : Schematic.getAllMovable()) {
			lineStraightness += j.getLineStraightness();
			lineStraightnessPeriphery += j.getLineStraightnessPeriphery();
			symmetry += j.getSymmetry();
			if (j instanceof Junction) {
				lineStraightnessThroughThis += ((Junction)j).getLineStraightnessThroughThis();
			}
		}
		Log.d("vals", "Iteration " + iter + "," + 
				octo + "," + elen + "," + lineStraightness + "," + 
				lineStraightnessThroughThis + ","  + lineStraightnessPeriphery + "," + 
				symmetry + "," + Criteria.parallels + "," + 
				OcclusionGrid.getOcclusions() + "," + OcclusionGrid.getCrossings() + "," + Criteria.balance + "," +
				(octo + elen + lineStraightness + lineStraightnessThroughThis + lineStraightnessPeriphery + symmetry + Criteria.parallels + OcclusionGrid.getOcclusions() + OcclusionGrid.getCrossings() + Criteria.balance));
	}
}
