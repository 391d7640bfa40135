/*
 * A release-candidate element such as "rc4", ordered by its number. It ranks below any plain
 * number and compares as text against other kinds. Its direction of -1 makes a version with an
 * extra trailing RC element older than the same version without it.
 */
package jp.drarelor.updater.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * リリースキャンディデートエレメント。
 * 
 * <p>
 * リリースキャンディデート(RC)を含むバージョンエレメント。
 * RC表現を含むバージョンは公式リリースバージョンに準じるが、末尾に
 * RCを含まないバージョンよりも前となる。
 * RCバージョン定義は末尾に出現するもののみ有効。
 */
public class RcNumberElement implements VersionElement {
    
    public final static Pattern PATTERN = Pattern.compile("rc[0-9]+", Pattern.CASE_INSENSITIVE);
    /**
     * Like PATTERN, but it captures the digits after the "rc" prefix.
     */
    public final static Pattern parsePattern = Pattern.compile("rc([0-9]+)", Pattern.CASE_INSENSITIVE);
    
    private String value;
    
    /**
     * RC部分に含まれる数値。
     * 例 : rc4の時は"4".
     */
    private int number;
    
    public RcNumberElement(String numberElement) {
        this.value = numberElement;
        
        Matcher m = parsePattern.matcher(numberElement);
        // matches must succeed before group(1) can be read. The string is expected to have passed
        // PATTERN, otherwise group throws IllegalStateException.
        m.matches(); // 前提で生成されるのでfailedはない。
        
        String number = m.group(1);
        this.number = Integer.parseInt(number);
    }
    
    @Override
    public String getStringValue() {
        return value;
    }
    
    @Override
    public int compareTo(VersionElement e) {
        // Numeric comparison, so "rc2" sorts before "rc10".
        if (e instanceof RcNumberElement) {
            RcNumberElement ne = (RcNumberElement)e;
            
            if (number < ne.number) return -1;
            if (number > ne.number) return 1;
            return 0;
        } else if (e instanceof NumberElement) {
            // RCを含むバージョン表現は、公式バージョンより前。
            return -1;
        } else {
            // Against a StringElement the raw texts are compared, so "rc1" versus "beta" is
            // positive.
            return value.compareToIgnoreCase(e.getStringValue());
        }
    }
    
    @Override
    public int getDirection() {
        // Version.compareTo uses this when one version has this element as its extra tail. For
        // example, "1.0-rc1" versus "1.0" returns -1, so the RC is older.
        return -1;
    }
    
    @Override
    public String toString() {
        // Only the number is printed: "rc4" gives "4".
        return Integer.toString(number);
    }
}
