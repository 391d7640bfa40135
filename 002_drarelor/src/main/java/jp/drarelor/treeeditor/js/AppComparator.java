/*
 * Orders app startups by name in plain String order, so "B" sorts before "a"; a null name throws.
 */
package jp.drarelor.treeeditor.js;

import java.util.Comparator;

/**
 * アプリケーションの起動順. アプリケーション名（ディレクトリ名）の順に並べる.
 */
public class AppComparator implements Comparator<AppJSStartup> {

    public int compare(AppJSStartup o1, AppJSStartup o2) {
        return o1.getName().compareTo(o2.getName());
    }
}
