/*
 * Lists the four mushaf layout variants as named constants.
 */
package org.ah.holyqurandualpage;

public enum MushafType {
    IndoPak,
    IndoPak15,
    IndoPak16,
    Uthmani
}
