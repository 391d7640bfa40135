/*
 * Picks a TransferableFinder for given transfer data, and supplies a text area whose paste method
 * can be invoked directly.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public interface TransferableTypeSelector {

	TransferableFinder selectType(final Transferable trans) throws IOException, UnsupportedFlavorException;

	TextArea getPasteTextArea();

	public static interface TextArea {

		void paste();
	}
}
