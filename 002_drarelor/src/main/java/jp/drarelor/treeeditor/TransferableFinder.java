/*
 * Extracts an object from clipboard or drag data. It may throw the standard datatransfer
 * IOException or UnsupportedFlavorException.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public interface TransferableFinder {

	Object findFrom(final Transferable trans) throws IOException, UnsupportedFlavorException;
}
