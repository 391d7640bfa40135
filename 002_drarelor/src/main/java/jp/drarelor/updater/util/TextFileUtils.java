package jp.drarelor.updater.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class TextFileUtils {

    /**
     * Writes the lines to a UTF-8 text file, one a line (read back by {@link FileUtil#readFile(File)}).
     */
    public static void writeText(File file, List<String> lines) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            for (String line: lines) {
                writer.write(line);
                // Every line, the last included, ends with '\n' on every platform. An empty list
                // gives an empty file.
                writer.write('\n');
            }
        } finally {
            // Closing in finally releases the file even when a write fails, and close also flushes
            // the buffer.
            writer.close();
        }
    }

}
