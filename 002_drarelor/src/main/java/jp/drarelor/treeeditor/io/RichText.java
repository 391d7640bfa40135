/*
 * Holds rich text content as a string, either given directly or read fully from a reader.
 */
package jp.drarelor.treeeditor.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

public class RichText {
    private String content;

    public RichText(String content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }
        this.content = content;
    }

    public RichText(Reader reader) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException();
        }
        StringWriter html = new StringWriter();
        String line = null;
        // readLine drops each line ending and '\n' is written back, so CRLF input becomes LF and a
        // newline is always added after the last line. The reader is not closed here.
        for (BufferedReader bufReader = new BufferedReader(reader); (line = bufReader.readLine()) != null; ) {
            html.write(line);
            html.write('\n');
        }
        this.content = html.toString();
    }

    public String getContent() {
        return content;
    }
}
