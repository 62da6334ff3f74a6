/*
 * List of surahs, built empty or from another list's items, then searched by number.
 */
package org.ah.holyqurandualpage;

import java.util.ArrayList;

public class SurahList extends ArrayList<Surah> {
    public SurahList() {
        super();
    }

    public SurahList(ArrayList<Surah> items) {
        super();
        this.addAll(items);
    }
    
    public void Add(int number, String name, String nameEnglish) {
        Surah surah = new Surah(number, name, nameEnglish);
        this.add(surah);
    }

    /**
     * Linear scan that returns the first surah with that number, or null if none matches.
     */
    public Surah Find(int number) {
        for (Surah surah : this) {
            if (surah.Number == number) return surah;
        }

        return null;
    }

}
