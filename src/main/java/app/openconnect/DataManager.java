/*
 * Holds one global mutable switch, which a successful paid purchase turns false.
 */
package app.openconnect;

public class DataManager {
    public static boolean ADMOB_ENABLE = true;
}
