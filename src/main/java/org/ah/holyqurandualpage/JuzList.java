/*
 * Ordered list of juz entries, searched linearly by number; Find returns the first match or null
 * when absent.
 */
package org.ah.holyqurandualpage;

import java.util.ArrayList;

public class JuzList extends ArrayList<Juz> {
    public void Add(int number, int startPage) {
        Juz j = new Juz(number, startPage);
        this.add(j);
    }

    public Juz Find(int number) {
        for (Juz juz : this) {
            if (juz.Number == number) return juz;
        }

        return null;
    }
}
