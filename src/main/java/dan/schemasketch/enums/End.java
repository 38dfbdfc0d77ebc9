/*
 * Two constants naming the start and end of a line, used when joining lines.
 */
package dan.schemasketch.enums;

public enum End {
    START, END;
}
