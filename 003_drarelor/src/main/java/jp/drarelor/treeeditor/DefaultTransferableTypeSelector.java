/*
 * Supplies the transfer choices for content without a text field: any Transferable, whatever it
 * offers, maps to TransferableNode's default flavors, and no paste text area is given.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.text.JTextComponent;

public class DefaultTransferableTypeSelector
implements TransferableTypeSelector {

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TransferableTypeSelector#selectType(java.awt.datatransfer.Transferable)
	 */
	@Override
	public DataFlavor[] selectType(Transferable trans) {
		return TransferableNode.getDefaultFlavors();
	}


	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TransferableTypeSelector#getPasteTextArea()
	 */
	public JTextComponent getPasteTextArea() {
		return null;
	}

	
	
}
