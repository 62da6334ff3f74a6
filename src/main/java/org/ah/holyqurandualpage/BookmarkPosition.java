/*
 * Holds one bookmark location as a number and converts it to and from text.
 */
package org.ah.holyqurandualpage;

public class BookmarkPosition {
    public Double Location = 0.0;

    // Constructor

    public BookmarkPosition() { }
    
    public BookmarkPosition(Double location) {
        Location = location;
    }

    /**
     * Null, empty or unparseable text leaves the default 0.0, since parse errors are swallowed.
     */
    public static BookmarkPosition Deserialize(String value) {
        BookmarkPosition bp = new BookmarkPosition();

        if (value != null) {
            try {
                if (value.length() > 0) {
                    bp.Location = Double.parseDouble(value);
                }
            } catch (Exception ignored) {}
        }
        
        return bp;
    }
    
    public String Serialize() {
        return this.Location.toString();
    }

    /**
     * Truncates toward zero, so 3.75 gives juz 3.
     */
    public Integer getLocationJuzOnly() {
        return this.Location.intValue();
    }
}
