/*
 * Fixed colour palette: each constant holds a display name, an RGB triple of values from 0 to 255
 * and an availability flag, which is true for the first five.
 */
package dan.schemasketch.enums;

public enum Colour {
    
    GREY ("Grey", 149, 149, 149, true),
    RED ("Red", 255, 0, 0, true),
    GREEN ("Green", 0, 255, 0, true),
    BLUE ("Blue", 0, 0, 255, true),
    YELLOW ("Yellow", 255, 255, 0, true),
    BLACK ("BLACK", 0, 0, 0, false),
    WHITE ("White", 255, 255, 255, false),
    MAGENTA ("Magenta", 255, 0, 255, false);
    
    private String name;
    private int[] rgb;
    private boolean available;
    
    private Colour(String name, int r, int g, int b, boolean available) {
        this.name = name;
        this.rgb = new int[] {r, g, b};
        this.available = available;
    }
    
    public String getName() {
        return this.name;
    }
    
    /**
     * Returns the stored array itself, so writing to it changes the constant for every caller.
     */
    public int[] getRGB() {
        return this.rgb;
    }
    
    public boolean isAvailable() {
        return this.available;
    }
    
}
