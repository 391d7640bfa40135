/*
 * Static helpers for walking and deleting directory trees and for reading text files. The suffix
 * search builds a filter and hands it to the filter-based search, which creates a list and fills
 * it recursively. readFile returns a file's lines decoded as UTF-8. rmdir and rmfiles call each
 * other to delete a tree bottom-up, because a directory can be deleted only once it is empty.
 */
package jp.drarelor.updater.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {

    public static List<File> findFiles(File dir, final String suffix) {
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                final String filename = pathname.getPath();
                // Only the path is lower-cased, so "A.TXT" matches the suffix ".txt"; the suffix
                // itself is compared exactly as given.
                return pathname.isFile() && (filename.toLowerCase().endsWith(suffix));
            }
        };

        return FileUtil.findFiles(dir, filter);
    }

    public static List<File> findFiles(File dir, FileFilter filter) {
        List<File> fileList = new ArrayList<File>();
        FileUtil.findFiles(fileList, dir, filter);
        return fileList;
    }

    /**
     * Recursively adds the files under dir that match the filter to fileList.
     */
    public static void findFiles(List<File> fileList, File dir, FileFilter filter) {
        final File[] files = dir.listFiles(filter);
        // Subdirectories are listed separately and without the caller's filter, so the recursion
        // still reaches them when that filter rejects directories.
        final File[] dirs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        // listFiles returns null when dir is not a directory or cannot be read, so such a dir adds
        // nothing.
        if (files != null) {
            fileList.addAll(Arrays.asList(files));
        }
        if (dirs != null) {
            for (File subdir: dirs) {
                FileUtil.findFiles(fileList, subdir, filter);
            }
        }
    }

    /**
     * Reads a UTF-8 text file and returns its lines.
     */
    public static String[] readFile(File file) throws IOException {
        final List<String> lineList = new ArrayList<String>();
        FileInputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(file);
            isReader = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                lineList.add(line);
            }
        } finally {
            // Closing the outermost reader also closes the streams it wraps, so only the outermost
            // one that was created is closed.
            if (reader != null) {
                reader.close();
            } else if (isReader != null) {
                isReader.close();
            } else if (is != null) {
                is.close();
            }
        }

        // Line terminators are dropped, and an empty file gives an empty array.
        return lineList.toArray(new String[lineList.size()]);
    }

    /**
     * Remove a directory.
     * @param dir the directory to be removed.
     */
    public static void rmdir(File dir) {
        FileUtil.rmfiles(dir);
        dir.delete();
    }

    public static void rmfiles(File dir) {
        final File[] files = dir.listFiles();
        if (files == null) {
            // When dir is a plain file nothing is removed here, and rmdir's delete then removes
            // the file itself.
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                FileUtil.rmdir(files[i]);
            } else {
                files[i].delete();
            }
        }
    }

}
