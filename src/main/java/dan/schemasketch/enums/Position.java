/*
 * Eight compass positions, with a parser that upper-cases its input and matches it against the
 * exact constant names.
 */
package dan.schemasketch.enums;

public enum Position {
    
    EAST, WEST, NORTH, SOUTH, NORTH_EAST,
    SOUTH_EAST, SOUTH_WEST, NORTH_WEST;
    
    public static Position parsePositon(String pos) {
        // Unknown names give null, and a null argument throws on toUpperCase.
        pos = pos.toUpperCase();
        return pos.equals("EAST") ? EAST : 
            pos.equals("WEST") ? WEST :
            pos.equals("NORTH") ? NORTH :
            pos.equals("SOUTH") ? SOUTH :
            pos.equals("NORTH_EAST") ? NORTH_EAST :
            pos.equals("SOUTH_EAST") ? SOUTH_EAST :
            pos.equals("SOUTH_WEST") ? SOUTH_WEST :
            pos.equals("NORTH_WEST") ? NORTH_WEST : null; 
    }
    
}
