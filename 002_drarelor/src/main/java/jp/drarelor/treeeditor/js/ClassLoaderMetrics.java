package jp.drarelor.treeeditor.js;

import java.io.PrintStream;

/**
 * クラスローダーの各種メトリックを出力するためのインターフェース.
 * 
 */
public interface ClassLoaderMetrics {
    
    /**
     * デバッグ情報を示すメトリックを出力する.
     * 
     * @param out 出力先
     */
    void print(PrintStream out);
    
    /**
     * ロード済みのクラスの数を取得する.
     *  
     * @return クラスの数
     */
    int getNumOfLoadedClasses();
    
    /**
     * インデクシング済みのファイルの数を取得する.
     * 
     * @return ファイル数(エントリ数とも言う)
     */
    int getNumOfIndexedFiles();
}
