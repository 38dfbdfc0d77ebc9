package dan.schemasketch.layout;

/**
 * Tuning constants and criterion weights. The weights are mutable statics shared by every
 * criterion.
 */
public abstract class LayoutVars {

	/* Parameters */
	public static final int ANGULAR_RESOLUTION = 45; // Octilinearity is equivalent to ANGULAR_RESOLUTION being equal to 45 degrees.
	public static final int TARGET_EDGE_LENGTH = 2; // Target length of any given edge.
	public static final int BEND_DENSITY = 3;
	public static final int BEND_MAX = 3, BEND_MIN = 1;
	public static final int BEND_REMOVE_ANGLE = 10;
	public static final int LABEL_PADDING = 3;
	public static final boolean INCLUDE_NEW_CRITERIA = true; // Decides whether or not to include any of the new criteria added for experimentation purposes.
	public static final int LENGTH_CLUSTERING_THRESHOLD = 2;
	
	/* Weights */
	public static float SYMMETRY;
	public static float LINE_STRAIGHT_PERIPHERY;
	public static float PARALLEL;
	public static float BALANCE;
	public static float OCTILINEARITY = 0.00432157f;
	public static float EDGE_CROSSING = 0.47619048f;
	public static float LINE_STRAIGHT = 1.8817e-05f;
	public static float LINE_STRAIGHT_JUNCTION = 6.36933e-05f;
	public static float EDGE_LENGTH = 6.3183e-06f;
	public static float OCCLUSION = 1f;
	
	/* Positive and negative variants of the adjustable weights */
	public static final float POS_SYMMETRY = 6.06363e-05f;
	public static final float NEG_SYMMETRY = -1.01632e-05f;
	public static final float POS_LINE_STRAIGHT_PERIPHERY = 0.00019f;
	public static final float NEG_LINE_STRAIGHT_PERIPHERY = -1.5e-06f;
	public static final float POS_PARALLEL = 1.0f;
	public static final float NEG_PARALLEL = -1.0f;
	public static final float POS_BALANCE = 0.0011049723f;
	public static final float NEG_BALANCE = -0.0011049723f;
	
	/* Number of iterations. */
	public static final int[] ITERATIONS = {21, 17, 13, 11, 9, 7, 5, 4, 3, 2, 1};
	
	/* Don't allow negative weighting */
	public static final boolean USE_NEGATIVE_WEIGHTS = false;
	
	/* Applies the positive weights to the adjustable criteria. */
	public static void setWeights() {
		// Only the positive variants are applied here; this method never reads the NEG_ values.
		BALANCE = POS_BALANCE;
		PARALLEL = POS_PARALLEL;
		LINE_STRAIGHT_PERIPHERY = POS_LINE_STRAIGHT_PERIPHERY;
		SYMMETRY = POS_SYMMETRY;
	}
	
}
