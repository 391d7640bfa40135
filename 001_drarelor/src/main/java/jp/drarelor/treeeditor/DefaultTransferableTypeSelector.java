/*
 * Chooses how a clipboard or drag payload is pasted by filling a TypeSelectionDialog with choices
 * drawn from the payload and turning the user's pick into a TransferableFinder. When no choice
 * applies, no dialog is shown and the default node flavors are used. Cancel or a dismissed dialog
 * yields null. A link choice yields a finder that collects Link objects from the payload.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.TextTransferableFinder;

public class DefaultTransferableTypeSelector implements TransferableTypeSelector {
	/**
	 * Source of the owner frame, which supplies the dialog parent and the link resolver manager.
	 */
	private ITreeEditorPanel owner;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 */
	public DefaultTransferableTypeSelector(ITreeEditorPanel owner) {
		if (owner == null) throw new IllegalArgumentException();
		this.owner = owner;
	}
	
	@Override
	public TextArea getPasteTextArea() {
		// This selector has no text area of its own, so it always returns null.
		return null;
	}

	@Override
	public TransferableFinder selectType(Transferable trans) throws IOException, UnsupportedFlavorException {
		TreeEditorFrame frame = owner.getOwnerFrame();
		TypeSelectionDialog dialog = new TypeSelectionDialog(frame, "貼り付け形式の選択", "貼り付け形式を選択してください。");
		// The returned flag, together with the text check below, decides whether the dialog is
		// shown at all.
		boolean selDlg = AbstractDnDManager.prepareSelectionDialog(dialog, trans, true, frame.getContext().getLinkResolverManager());
		if (ContentTextArea.isSelectableFlavor(trans)) {
			ContentTextArea.addTextSelectable(dialog, trans);
			selDlg = true;
		} else if (selDlg) {
			String prefix = "";
			// A payload carrying a string flavor labels this option "as text"; the option's code
			// is 3.
			if (trans != null && trans.isDataFlavorSupported(DataFlavor.stringFlavor)) prefix = "テキストとして";
			dialog.addItem(prefix + "貼り付け(E)", 'E', 3);
		}
		// Nothing to choose from, so no dialog is shown.
		if (selDlg == false) return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
		
		dialog.addItem("キャンセル(C)", 'C', 0);
		Integer selected = dialog.showDialog();
		// A null result means the dialog was closed without a choice; 0 is the Cancel item added
		// above.
		if (selected == null) return null;
		if (selected == 0) return null;
		if (AbstractDnDManager.isLinkType(selected)) {
			// Link URLs are read when findFrom runs, using the selection captured here.
			return new TransferableFinder() {
				@Override
				public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException {
					if (trans == null) throw new IllegalArgumentException();
					List<Link> links = new ArrayList<Link>();
					for (Link link: AbstractDnDManager.getLinkURLs(selected, owner.getOwnerFrame(), trans)) {
						links.add(link);
					}
					
					return links;
				}
			};
		} else if (AbstractDnDManager.isTextType(selected)) {
			return new TextTransferableFinder(owner.getOwnerFrame());
		} else if (ContentTextArea.isTargetType(selected)) {
			return ContentTextArea.getTargetFinder(selected);
		} else {
			// Any other selection falls back to the default node flavors.
			return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
		}
	}

}
