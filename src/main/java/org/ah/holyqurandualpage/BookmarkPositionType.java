/*
 * Names the three bookmark slots that Bookmarks can switch between.
 */
package org.ah.holyqurandualpage;

public enum BookmarkPositionType {
    A,
    B,
    C
}
