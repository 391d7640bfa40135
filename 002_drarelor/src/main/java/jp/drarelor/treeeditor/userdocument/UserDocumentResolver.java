package jp.drarelor.treeeditor.userdocument;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * コンポーネントとツリーを紐づける{@link UserDocument}を解決するオブジェクト。
 */
public interface UserDocumentResolver {
	/**
	 * ユーザー独自文書コンテントを取得する。
	 * 
	 * @param node 取得元のツリーノード。
	 * @return 取得したコンテント。
	 */
	UserDocument resolve(final TreeNode node);

	/**
	 * ユーザー独自文書コンテントのテキストを取得する。
	 *
	 * @param node 取得元のツリーノード。
	 * @return 取得したテキスト。
	 */
	String resolveText(final TreeNode node);

	/**
	 * ツリーノード内のユーザー独自文書コンテントを設定する。
	 * 
	 * @param node 取得元のツリーノード。
	 * @param document コンテントの設定値。
	 */
	void setContent(final TreeNode node, final UserDocument document);

	/**
	 * テキストパラメータを指定してツリーノード内のユーザー独自文書コンテントを設定する。
	 * 
	 * @param node
	 * @param text
	 */
	void setText(final TreeNode node, final String text);

	/**
	 * ユーザー独自文書コンテントコンポーネントにフォーカスする。
	 * 
	 * @param editorPanel
	 * @param node
	 */
	void requestFocus(final ITreeEditorPanel editorPanel, final TreeNode node);
}
