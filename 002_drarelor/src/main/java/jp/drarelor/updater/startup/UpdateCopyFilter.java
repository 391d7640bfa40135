/*
 * Serves as the filter for copyDir's listFiles, so it also applies to directory names: a folder
 * named x.exe is neither copied nor descended into, and any other name passes.
 */
package jp.drarelor.updater.startup;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 更新コピー対象外のファイル（アンインストールリスト、startup.jar、exe）を除外するフィルタ。
 */
final class UpdateCopyFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        if (name.endsWith(".uninstall-list")) {
            return false;
        }
        
        if (name.endsWith("startup.jar")) {
            return false;
        }
        
        if (name.endsWith(".exe")) {
            return false;
        }
        
        return true;
    }
}
