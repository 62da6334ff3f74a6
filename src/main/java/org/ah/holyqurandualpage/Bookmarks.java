/*
 * Keeps three bookmark slots plus which one is current, stored as one comma-separated string.
 * Serialize writes the type name then the A, B and C locations, for example "B,1.0,2.5,3.0", and
 * Deserialize splits them back in that order. Getting and setting the current position go to
 * whichever slot the type names.
 */
package org.ah.holyqurandualpage;

public class Bookmarks {
    public BookmarkPosition PositionA = new BookmarkPosition();
    public BookmarkPosition PositionB = new BookmarkPosition();
    public BookmarkPosition PositionC = new BookmarkPosition();
    public BookmarkPositionType CurrentPositionType = BookmarkPositionType.A;

    public static Bookmarks Deserialize(String value) {
        Bookmarks b = new Bookmarks();

        if (value != null) {
            try {
                if (value.length() > 0) {
                    // There are 4 parts... each separated by comma
                    String values[] = value.split(",");
                    // Any error is swallowed after earlier fields are already set, so "B,2.0"
                    // keeps type B and A as 2.0 while B and C stay 0.0.
                    b.CurrentPositionType = BookmarkPositionType.valueOf(values[0]);

                    b.PositionA = BookmarkPosition.Deserialize(values[1]);
                    b.PositionB = BookmarkPosition.Deserialize(values[2]);
                    b.PositionC = BookmarkPosition.Deserialize(values[3]);
                }
            } catch (Exception ignored) {}
        }
        
        return b;
    }

    /**
     * Any type other than B or C, including null, falls back to slot A.
     */
    public BookmarkPosition getCurrentPosition() {
        return
                CurrentPositionType == BookmarkPositionType.B ? PositionB :
                CurrentPositionType == BookmarkPositionType.C ? PositionC :
                PositionA;
    }
    
    public void setCurrentPosition(BookmarkPosition value) {
        if (CurrentPositionType == BookmarkPositionType.B) {
            PositionB = value;
        } else if (CurrentPositionType == BookmarkPositionType.C) {
            PositionC = value;
        } else {
            PositionA = value;
        }
    }

    public String Serialize() {
        // There are 4 parts each separated with comma
        String value = CurrentPositionType.toString();
        value += "," + PositionA.Serialize();
        value += "," + PositionB.Serialize();
        value += "," + PositionC.Serialize();
        
        return value;
    }
}
