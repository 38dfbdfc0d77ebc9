/*
 * Kinds of diagram object, each with a readable description from getDesc, such as "Bend Point" for
 * BEND.
 */
package dan.schemasketch.enums;

public enum ObjectType {
    
    LINE("Line"),
    JUNCTION("Junction"),
    STATION("Station"),
    BEND("Bend Point"),
    UNRECOGNISED("Unrecognised");
    
    String desc;
    
    private ObjectType(String desc) {
        this.desc = desc;
    }
    
    public String getDesc() {
        return this.desc;
    }
    
}
