/*
 * Holds one edition's page layout: the constructor fills the juz and surah lists from fixed tables
 * and sets the page range, and two methods convert between a page and a fractional juz location.
 * Both conversions size a juz through GetJuzLength, from the next juz's start page or, for the
 * last juz, from LastPage. They read JuzList, so they depend on the constructor having filled it,
 * which happens only for the IndoPak type.
 */
package org.ah.holyqurandualpage;

public class Mushaf {
    public JuzList JuzList = new JuzList();
    public SurahList SurahList = new SurahList();
    /**
     * Both bounds are inclusive: LastPage + 1 closes the final juz in GetJuzLength, and FirstPage
     * is where a location that finds no juz goes.
     */
    public int FirstPage;
    public int LastPage;
    public boolean RightHandPageIsOdd;

    // 13-line IndoPak: al-Fatihah faces the first page of al-Baqarah on spread p002
    private static final int[] IndoPakJuzStartPages = {
            2, 29, 57, 85, 113, 141, 169, 197, 225, 253, 281, 309, 337, 365, 393,
            421, 449, 477, 505, 533, 559, 587, 613, 641, 667, 697, 727, 757, 787, 819 };

    /**
     * One start page per surah, 114 in all, indexed by surah number minus one like SurahNames;
     * values never decrease, and short surahs share a page, as 838, 844 and 846 repeat.
     */
    private static final int[] IndoPakSurahStartPages = {
            2, 3, 68, 106, 147, 177, 209, 246, 260, 288, 308, 328, 346, 355, 364, 372, 393, 408, 425, 435,
            449, 462, 477, 487, 501, 511, 525, 537, 552, 562, 571, 577, 581, 595, 603, 611, 618, 628, 635, 647,
            659, 668, 677, 686, 691, 697, 704, 710, 716, 721, 725, 729, 732, 736, 740, 745, 750, 757, 761, 766,
            770, 773, 775, 777, 780, 783, 787, 790, 794, 797, 800, 803, 806, 808, 811, 813, 816, 819, 820, 822,
            824, 825, 826, 828, 829, 830, 831, 832, 833, 835, 836, 837, 838, 838, 839, 839, 840, 840, 841, 842,
            843, 843, 844, 844, 844, 845, 845, 846, 846, 846, 847, 847, 847, 848 };

    // Transliterated name and English meaning; a name that is a proper noun has no meaning
    private static final String[][] SurahNames = {
            { "Al-Fatihah", "The Opening" }, { "Al-Baqarah", "The Cow" }, { "Al-Imran", "The Family of Imran" },
            { "An-Nisa", "The Women" }, { "Al-Ma'idah", "The Table Spread" }, { "Al-An'am", "The Cattle" },
            { "Al-A'raf", "The Heights" }, { "Al-Anfal", "The Spoils of War" }, { "At-Tawbah", "The Repentance" },
            { "Yunus", "Jonah" }, { "Hud", "" }, { "Yusuf", "Joseph" }, { "Ar-Ra'd", "The Thunder" },
            { "Ibrahim", "Abraham" }, { "Al-Hijr", "The Rocky Tract" }, { "An-Nahl", "The Bee" },
            { "Al-Isra", "The Night Journey" }, { "Al-Kahf", "The Cave" }, { "Maryam", "Mary" }, { "Ta-Ha", "" },
            { "Al-Anbiya", "The Prophets" }, { "Al-Hajj", "The Pilgrimage" }, { "Al-Mu'minun", "The Believers" },
            { "An-Nur", "The Light" }, { "Al-Furqan", "The Criterion" }, { "Ash-Shu'ara", "The Poets" },
            { "An-Naml", "The Ant" }, { "Al-Qasas", "The Stories" }, { "Al-Ankabut", "The Spider" },
            { "Ar-Rum", "The Romans" }, { "Luqman", "" }, { "As-Sajdah", "The Prostration" },
            { "Al-Ahzab", "The Combined Forces" }, { "Saba", "Sheba" }, { "Fatir", "The Originator" },
            { "Ya-Sin", "" }, { "As-Saffat", "Those Ranged in Ranks" }, { "Sad", "" }, { "Az-Zumar", "The Groups" },
            { "Ghafir", "The Forgiver" }, { "Fussilat", "Explained in Detail" }, { "Ash-Shura", "The Consultation" },
            { "Az-Zukhruf", "The Ornaments of Gold" }, { "Ad-Dukhan", "The Smoke" }, { "Al-Jathiyah", "The Kneeling" },
            { "Al-Ahqaf", "The Wind-Curved Sandhills" }, { "Muhammad", "" }, { "Al-Fath", "The Victory" },
            { "Al-Hujurat", "The Rooms" }, { "Qaf", "" }, { "Adh-Dhariyat", "The Winnowing Winds" },
            { "At-Tur", "The Mount" }, { "An-Najm", "The Star" }, { "Al-Qamar", "The Moon" },
            { "Ar-Rahman", "The Beneficent" }, { "Al-Waqi'ah", "The Inevitable" }, { "Al-Hadid", "The Iron" },
            { "Al-Mujadilah", "The Pleading Woman" }, { "Al-Hashr", "The Exile" },
            { "Al-Mumtahanah", "She That Is to Be Examined" }, { "As-Saff", "The Ranks" },
            { "Al-Jumu'ah", "The Congregation" }, { "Al-Munafiqun", "The Hypocrites" },
            { "At-Taghabun", "The Mutual Disillusion" }, { "At-Talaq", "The Divorce" },
            { "At-Tahrim", "The Prohibition" }, { "Al-Mulk", "The Sovereignty" }, { "Al-Qalam", "The Pen" },
            { "Al-Haqqah", "The Reality" }, { "Al-Ma'arij", "The Ascending Stairways" }, { "Nuh", "Noah" },
            { "Al-Jinn", "The Jinn" }, { "Al-Muzzammil", "The Enshrouded One" },
            { "Al-Muddaththir", "The Cloaked One" }, { "Al-Qiyamah", "The Resurrection" }, { "Al-Insan", "Man" },
            { "Al-Mursalat", "The Emissaries" }, { "An-Naba", "The Tidings" }, { "An-Nazi'at", "Those Who Drag Forth" },
            { "Abasa", "He Frowned" }, { "At-Takwir", "The Overthrowing" }, { "Al-Infitar", "The Cleaving" },
            { "Al-Mutaffifin", "The Defrauding" }, { "Al-Inshiqaq", "The Sundering" },
            { "Al-Buruj", "The Mansions of the Stars" }, { "At-Tariq", "The Nightcomer" },
            { "Al-A'la", "The Most High" }, { "Al-Ghashiyah", "The Overwhelming" }, { "Al-Fajr", "The Dawn" },
            { "Al-Balad", "The City" }, { "Ash-Shams", "The Sun" }, { "Al-Layl", "The Night" },
            { "Ad-Duha", "The Morning Hours" }, { "Ash-Sharh", "The Relief" }, { "At-Tin", "The Fig" },
            { "Al-Alaq", "The Clot" }, { "Al-Qadr", "The Power" }, { "Al-Bayyinah", "The Clear Proof" },
            { "Az-Zalzalah", "The Earthquake" }, { "Al-Adiyat", "The Courser" }, { "Al-Qari'ah", "The Calamity" },
            { "At-Takathur", "The Rivalry in World Increase" }, { "Al-Asr", "The Declining Day" },
            { "Al-Humazah", "The Traducer" }, { "Al-Fil", "The Elephant" }, { "Quraysh", "" },
            { "Al-Ma'un", "The Small Kindnesses" }, { "Al-Kawthar", "The Abundance" },
            { "Al-Kafirun", "The Disbelievers" }, { "An-Nasr", "The Divine Support" }, { "Al-Masad", "The Palm Fiber" },
            { "Al-Ikhlas", "The Sincerity" }, { "Al-Falaq", "The Daybreak" }, { "An-Nas", "Mankind" } };

    /**
     * Any type other than IndoPak adds nothing to either list and leaves FirstPage and LastPage at
     * 0.
     */
    public Mushaf(MushafType type) {
        // IndoPak15, IndoPak16 and Uthmani are editions this app doesn't open
        if (type == MushafType.IndoPak) {
            // Pages 0 through 849 make 850 pages; juz 1 and surah 1 both start on page 2, so pages
            // 0 and 1 come before any juz.
            FirstPage = 0;
            LastPage = 849;
            RightHandPageIsOdd = false;

            // Index i holds juz i + 1, and the thirty starts are added in ascending order, which
            // GetJuzLocationOfPage relies on.
            for (int i = 0; i < IndoPakJuzStartPages.length; i++) {
                JuzList.Add(i + 1, IndoPakJuzStartPages[i]);
            }

            // The same i indexes SurahNames and IndoPakSurahStartPages, so the two tables must
            // keep the same length.
            for (int i = 0; i < SurahNames.length; i++) {
                SurahList.Add(i + 1, SurahNames[i][0], SurahNames[i][1]);
                // Setting StartPage through get(i) relies on the surah just added sitting at index
                // i.
                SurahList.get(i).StartPage = IndoPakSurahStartPages[i];
            }
        }
    }

    // The whole part is the juz, the fraction how far into that juz the page lies
    public Double GetJuzLocationOfPage(int page) {
        Juz current = null;

        // The last juz whose start is at or before the page wins, which is the right juz only
        // because starts ascend; page 260 ends on juz 10, starting at 253.
        for (Juz juz : JuzList) {
            if (page >= juz.StartPage) current = juz;
        }

        // Pages before juz 1, here 0 and 1, map to 0.0.
        if (current == null) return 0.0;

        // Page 260: juz 10 runs from 253 to 280, 28 pages, so 10 + 7/28 = 10.25.
        return current.Number + (page - current.StartPage) / (double) GetJuzLength(current);
    }

    public int GetPageNumberOfLocation(Double location) {
        Juz juz = JuzList.Find(location.intValue());
        if (juz == null) return FirstPage;

        // intValue truncates, so 10.25 finds juz 10, then 253 + round(0.25 * 28) = 260; rounding
        // instead of truncating absorbs floating-point error, so 30/31 scaled by 31 still comes
        // back as 30 if it lands just under.
        return juz.StartPage + (int) Math.round((location - juz.Number) * GetJuzLength(juz));
    }

    /**
     * The last juz has no successor and runs through LastPage, so juz 30 spans 850 - 819 = 31
     * pages.
     */
    private int GetJuzLength(Juz juz) {
        Juz next = JuzList.Find(juz.Number + 1);
        return (next != null ? next.StartPage : LastPage + 1) - juz.StartPage;
    }
}
