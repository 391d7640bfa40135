/*
 * Holder for one shared static string constant, EMPTY.
 */
package jp.drarelor.tarp.desktop;

public class TarpConst {

    public static String EMPTY = "";
}
