package dan.schemasketch.enums;

public enum Direction {
    
    EAST, NORTH_EAST,
    SOUTH_EAST, NORTH;
    
    /**
     * Case-insensitive match on the constant names; any other text returns null, and a null
     * argument throws.
     */
    public static Direction parseDirection(String dir) {
        dir = dir.toUpperCase();
        return dir.equals("NORTH") ? NORTH : 
            dir.equals("NORTH_EAST") ? NORTH_EAST :
            dir.equals("EAST") ? EAST :
            dir.equals("SOUTH_EAST") ? SOUTH_EAST : null; 
    }
    
    /**
     * Get the angle as a matrix.
     *
     * @param   dir
     *          Direction to get as a matrix.
     *
     * @return  Angle as a matrix.
     */
    public static String getMatrix(Direction dir) {
        // The string is a four-number matrix; EAST and any other unlisted value get identity, and
        // a null dir throws.
        String s;
        switch (dir) {
            case NORTH_EAST:
                s = "0.707 -0.707 0.707 0.707"; // Rotate 45
                break;
            case SOUTH_EAST:
                s = "0.707 0.707 -0.707 0.707"; // Rotate -45
                break;
            case NORTH:
                s = "0 -1 1 0"; // Rotate 90
                break;
            default:
                s = "1 0 0 1"; // Rotate 0
                break;
        }
        return s;
    }
    
}
