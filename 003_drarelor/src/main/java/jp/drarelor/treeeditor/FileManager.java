/*
 * Hands out temporary files, optionally named from a node or a prefix and suffix, and takes them
 * back through releaseTempFile.
 */
package jp.drarelor.treeeditor;

import java.io.File;
import java.io.IOException;

public interface FileManager {
	public File createTempFile(TreeNode node) throws IOException;
	public File createTempFile(String prefix, String suffix) throws IOException;
	public File createTempFile() throws IOException;
	
    public void releaseTempFile(File tmpFile);

}
