/*
 * Parses a version string into typed elements split at any of - _ . , : ; and orders versions
 * element by element. When one version is a prefix of the other, the extra element's direction
 * decides which is newer. An RC element is accepted only in the last position.
 */
package jp.drarelor.updater.version;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * パッケージバージョン。
 */
public class Version implements Comparable<Version>{
    
    private final static Pattern delimiter = Pattern.compile("(-|_|\\.|,|:|;)");
    
    private String versionString;
    
    private VersionElement elements[];
    
    /**
     * パッケージバージョンを新規に生成する。
     * 
     * バージョンエレメントは次のフォーマットのうちの１つに従う。
     * 1. 数値 : "\d+"
     * 2. 文字列 : "[A-Za-z][A-Za-z0-9]*"
     * 3. RCバージョン : "[rR][Cc][0-9]+"
     * RCバージョンは、バージョンの最後のみ現れることができる。
     * 
     * @param versionString バージョンを表す文字列。
     * @exception VersionFormatException バージョンのフォーマット誤り
     */
    public Version(String versionString) throws VersionFormatException {
        this.versionString = versionString;
        
        // Pattern.split drops trailing empty pieces, so "1.0." is read as "1" and "0". An empty
        // input, or a leading or doubled delimiter, produces an empty piece that createElement
        // rejects.
        String revisionElements[] = delimiter.split(versionString);
        
        List<VersionElement> elementList = new ArrayList<VersionElement>();
        
        for (int i = 0; i < revisionElements.length; i ++) {
            VersionElement ve = createElement(revisionElements[i]);
            
            // An RC element anywhere but last is rejected, so "1.rc2.3" fails.
            if (ve instanceof RcNumberElement && i != revisionElements.length - 1) {
                // RCバージョンは末尾のみ現れることができる。
                throw new VersionFormatException("RC version element must be a last element.");
            }
            elementList.add(ve);
        }
        
        this.elements = elementList.toArray(new VersionElement[elementList.size()]);
    }
    
    
    /**
     * エレメントの生成。
     * 
     * @param element エレメントの文字列表現
     * @return 判定されたエレメントの値。
     * @exception VersionFormatException パターンに合致せず。
     */
    protected static VersionElement createElement(String element) throws VersionFormatException {
        // The order matters. "rc1" also matches StringElement.PATTERN, so the RC test must come
        // before the string test.
        if (NumberElement.PATTERN.matcher(element).matches()) {
            return new NumberElement(element);
        }
        if (RcNumberElement.PATTERN.matcher(element).matches()) {
            return new RcNumberElement(element);
        }
        if (StringElement.PATTERN.matcher(element).matches()) {
            return new StringElement(element);
        }
        throw new VersionFormatException(element);
    }
    
    /**
     * バージョンエレメント。
     * 
     * @return このバージョンのエレメント配列。
     */
    public VersionElement[] getElements() {
        return elements;
    }
    
    /**
     * 文字列表現。
     * 
     * <p>バージョンを表す文字列。
     * このバージョンを生成した文字列
     * @return バージョンを表す文字列。
     */
    public String getStringRepresentation() {
        return versionString;
    }
    
    /**
     * バージョンの比較
     * @param revision 参照先のバージョン
     * @return 参照先と比較して、自身が以前ならば負、以降なら正の値。
     */
    @Override
    public int compareTo(Version revision) {
        VersionElement elements1[] = elements;
        VersionElement elements2[] = revision.getElements();
        
        final int count = Math.min(elements1.length, 
                elements2.length);
        
        // The first differing element decides. "1.2.10" versus "1.2.9" stops at the third element,
        // where 10 > 9.
        for (int i = 0; i < count; i ++) {
            int c = elements1[i].compareTo(elements2[i]);
            if (c != 0) {
                return c;
            }
        }
        
        // The shorter version wins or loses by the longer one's next element. "1.0" versus "1.0.1"
        // gives -1 (older), while "1.0" versus "1.0-rc2" gives 1 (newer).
        if (elements1.length < elements2.length) {
            return -elements2[elements1.length].getDirection();
        }
        if (elements1.length > elements2.length) {
            return elements1[elements2.length].getDirection();
        }
        
        return 0;
    }
    
    /**
     * バージョンの同値判定。
     * @param obj 参照先のバージョンオブジェクト
     * @return 同一のバージョンならtrue.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Version)) return false;
        
        Version v = (Version)obj;
        // Equality follows compareTo, so "1.0" equals "1_0" and "1.00".
        return this.compareTo(v) == 0;
    }
}
