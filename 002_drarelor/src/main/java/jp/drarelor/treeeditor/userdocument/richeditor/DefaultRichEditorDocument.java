/*
 * Rich editor document tied to one node panel and its tree editor panel, so that its base font
 * follows the tree's document style at that node's level.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Font;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * Default implementation of {@link RichEditorDocument}.
 *
 */
public class DefaultRichEditorDocument extends RichEditorDocument
{
	private static final long serialVersionUID = 1L;

	private ITreeEditorPanel editorPanel;
	private TreeNodePanel nodePanel;

	public DefaultRichEditorDocument(RichEditor rich, ITreeEditorPanel editorPanel, TreeNodePanel nodePanel){
        super(rich);
        // Both panels are required, because getBaseFont reads from each of them.
        if(editorPanel == null || nodePanel == null)throw new IllegalArgumentException();

        this.editorPanel = editorPanel;
        this.nodePanel = nodePanel;
    }

	/**
	 * Gets base font for document's contents.
	 * @return base font for document's contents
	 */
	protected Font getBaseFont(){
		// The style is read again on every call, so a change to it applies on the next call; the
		// scale is fixed at 1.0 and only the node's level varies.
		DocumentStyle docStyle = editorPanel.getModel().getStyle();
		return docStyle.getFont(1.0, nodePanel.getLevel());
	}
}
