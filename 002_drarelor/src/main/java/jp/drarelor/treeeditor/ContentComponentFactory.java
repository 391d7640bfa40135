/*
 * Creates Swing components that show or edit a node's content or one metadata column, and disposes
 * of them.
 */
package jp.drarelor.treeeditor;

import javax.swing.JComponent;

/**
 * ノードの内容とメタデータを表示・編集するコンポーネントを生成します。
 */
public interface ContentComponentFactory {
	public JComponent create(TreeNodePanel nodePanel, boolean editable, boolean textEditable);
	public JComponent createMetadata(TreeNodePanel nodePanel, int metadataIndex, boolean editable, boolean textEditable);
	public void dispose(JComponent comp);
}
