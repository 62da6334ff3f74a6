/*
 * Holds a surah's number and two names; the constructor leaves StartPage null until something
 * assigns it.
 */
package org.ah.holyqurandualpage;

public class Surah {
    public Integer Number;
    public String Name;
    public String NameEnglish;
    public Integer StartPage;

    public Surah(int number, String name, String nameEnglish) {
        Number = number;
        Name = name;
        NameEnglish = nameEnglish;
    }
}
