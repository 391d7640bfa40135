/*
 * A word-like version element such as "alpha" or "beta". It is ordered by case-insensitive
 * comparison of its text against any other element's text.
 */
package jp.drarelor.updater.version;

import java.util.regex.Pattern;

/**
 * 文字列要素。
 * バージョン要素に含まれる、alpha, betaなど。
 * 順序は単純な文字列比較。
 */
public class StringElement implements VersionElement {
    
    public final static Pattern PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9]*");
    
    private String value;
    
    public StringElement(String value) {
        this.value = value;
    }

    @Override
    public String getStringValue() {
        return value;
    }

    @Override
    public int compareTo(VersionElement e) {
        // "Beta" equals "beta". Against a number, "alpha" versus "2" is positive because letters
        // sort after digits.
        return value.compareToIgnoreCase(e.getStringValue());
    }
    
    @Override
    public int getDirection() {
        return 1;
    }
    
    @Override
    public String toString() {
        return value;
    }
}
