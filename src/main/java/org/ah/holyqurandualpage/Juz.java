/*
 * Pairs a juz number with the page it starts on.
 */
package org.ah.holyqurandualpage;

public class Juz {
    public Integer Number;
    public Integer StartPage;

    public Juz(int number, int startPage) {
        Number = number;
        StartPage = startPage;
    }
}
