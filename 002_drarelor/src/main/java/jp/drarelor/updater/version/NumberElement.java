/*
 * A version element made only of decimal digits, compared by numeric value. It ranks above any RC
 * element and falls back to case-insensitive text comparison against other kinds.
 */
package jp.drarelor.updater.version;

import java.util.regex.Pattern;

/**
 * 数値要素。
 * 
 * バージョンエレメントの数値表現を保持する。
 */
public class NumberElement implements VersionElement {
    
    public final static Pattern PATTERN = Pattern.compile("[0-9]+");
    
    private String value;
    
    private int number;
    
    public NumberElement(String numberElement) {
        this.value = numberElement;
        // The pattern admits no sign, but digits beyond int range, such as "99999999999", make
        // parseInt throw NumberFormatException.
        this.number = Integer.parseInt(numberElement);
    }
    
    @Override
    public String getStringValue() {
        return value;
    }
    
    @Override
    public int compareTo(VersionElement e) {
        // Numeric comparison, so "10" is greater than "9" and "007" equals "7".
        if (e instanceof NumberElement) {
            NumberElement ne = (NumberElement)e;
            
            if (number < ne.number) return -1;
            if (number > ne.number) return 1;
            return 0;
        } else if (e instanceof RcNumberElement) {
            return 1;
        } else {
            // For a StringElement the raw texts are compared, so "1" versus "alpha" is negative
            // because '1' sorts before 'a'.
            return value.compareToIgnoreCase(e.getStringValue());
        }
    }
    
    @Override
    public int getDirection() {
        return 1;
    }
    
    @Override
    public String toString() {
        // This prints the parsed number, so "007" prints as "7", while getStringValue keeps "007".
        return Integer.toString(number);
    }
}
