package jp.drarelor.treeeditor.js;

/**
 * 各種メトリックを出力できる機能をもつことを示すためのインターフェース.
 * 
 */
public interface HasClassLoaderMetrics {
    
    /**
     * クラスローダーのメトリックを取得する.
     * 
     * @return メトリック
     */
    ClassLoaderMetrics getMetrics();
}
