package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.NodeStyle;
import jp.drarelor.treeeditor.js.JSDocument;

/**
 * スクリプトから見た文書スタイルの階層ごとのノードスタイル一覧。
 */
public class JSNodeStyles {

	private TreeEditorModel model;

	/**
	 * ノードスタイル一覧を生成する。
	 *
	 * @param owner スクリプトの文書
	 * @param model 文書のモデル
	 */
	public JSNodeStyles(JSDocument owner, TreeEditorModel model) {
		// The owner is checked but not kept.
		if (owner == null || model == null) {
			throw new IllegalArgumentException();
		}
		this.model = model;
	}

	/**
	 * @return 階層の数
	 */
	public int getLength() {
		return this.model.getStyle().getNodeStyles().size();
	}

	/**
	 * @param index 階層の位置（0から）
	 * @return その階層のノードスタイル
	 */
	public NodeStyle item(int index) {
		// The index counts from 0 and must be below getLength().
		return this.model.getStyle().getNodeStyles().get(index);
	}
}
