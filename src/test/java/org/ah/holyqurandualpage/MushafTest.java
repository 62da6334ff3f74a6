/*
 * Checks that IndoPak page locations round-trip and hit known values.
 */
package org.ah.holyqurandualpage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MushafTest {
    private final Mushaf mushaf = new Mushaf(MushafType.IndoPak);

    @Test
    public void everyPageFromJuzOneGoesToALocationAndBack() {
        // Starts at page 2 because page 1 maps to 0.0 and comes back as FirstPage, 0.
        for (int page = 2; page <= mushaf.LastPage; page++) {
            Double location = mushaf.GetJuzLocationOfPage(page);
            assertEquals(page, mushaf.GetPageNumberOfLocation(location));
        }
        assertEquals(10.0, mushaf.GetJuzLocationOfPage(253), 0);
        // Juz 30 has 31 pages, so page 849 lies 30/31 into it; the tolerance covers the division.
        assertEquals(30 + 30 / 31.0, mushaf.GetJuzLocationOfPage(849), 1e-9);
    }

    @Test
    public void pagesBeforeJuzOneAndLocationZeroGoToTheStart() {
        assertEquals(0.0, mushaf.GetJuzLocationOfPage(1), 0);
        assertEquals(mushaf.FirstPage, mushaf.GetPageNumberOfLocation(0.0));
    }
}
