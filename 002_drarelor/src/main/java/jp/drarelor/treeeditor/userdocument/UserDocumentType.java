package jp.drarelor.treeeditor.userdocument;

import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNodePanel;

import org.mozilla.javascript.ScriptableObject;

/**
 * One implementation may serve several content types, each listed by getDescriptions.
 * UserDocumentTypeManager chooses an implementation by comparing those content types. Cell is what
 * asText, doInitialize and ValueOperator work on. In createComponent, a null metadataIndex means
 * the component edits the text rather than content data. ValueOperator.combine writes its result
 * into dest and reads c1 and c2.
 */
public interface UserDocumentType {
	/**
	 * ユーザー文書型が構成するセルのインターフェイス。
	 */
	public interface Cell {
		/**
		 * コンテントを取得する。
		 *
		 * @return コンテント。
		 */
		RichContent getContent();

		/**
		 * テキストを取得する。
		 *
		 * @return テキスト。
		 */
		String getText();

		/**
		 * テキストを設定する。
		 *
		 * @param text テキスト。
		 */
		void setText(final String text);

		/**
		 * キャレット位置を設定する。
		 *
		 * @param pos キャレット位置。
		 */
		void setCaretPosition(final int pos);
	}

	/**
	 * 値型差し引き連結オペレータ。
	 */
	public interface ValueOperator {
		/**
		 * このオペレータで結合可能か判定する。
		 *
		 * @param c1 左辺値。
		 * @param c2 右辺値。
		 * @return 結合可能な場合は {@code true}。
		 */
		boolean isCombinable(final Cell c1, final Cell c2);

		/**
		 * 差し引き連結する。
		 *
		 * @param dest 演算結果を格納する折り返しセル。
		 * @param c1 左辺値。
		 * @param c2 右辺値。
		 * @throws IOException
		 */
		void combine(final Cell dest, final Cell c1, final Cell c2) throws IOException;
	}

	/**
	 * サポートする定義タイプの一覧を取得する。
	 * 
	 * @return サポートする定義タイプの一覧。
	 */
	List<UserDocumentTypeDescription> getDescriptions();

	/**
	 * 指定したコンテントタイプの定義タイプを取得する。
	 * 
	 * @param contentType コンテントタイプ。
	 * @return 定義タイプ。
	 */
	UserDocumentTypeDescription getDescription(final String contentType);

	/**
	 * ユーザー独自文書定義を初期化する。
	 * 
	 * @param contentType タイプ文字列。
	 * @param ownerFrame オーナーフレーム。
	 * @param baseNode 定義を生成する基準となるセル。
	 * @return ユーザー独自文書定義を初期化するオブジェクト。
	 * @throws IOException I/O例外が発生した場合。
	 */
	UserDocumentInitializer doInitialize(final String contentType, ITreeEditorFrame ownerFrame,
			final Cell baseNode) throws IOException;

	/**
	 * コンテントのテキストを表す文字列を取得する。
	 *
	 * @param context このエディタを動作させるコンテキスト。
	 * @param sourceNode 配列の折り返しセル。
	 * @return セルの表す値を表す文字列。
	 * @throws IOException I/O例外が発生した場合。
	 */
	String asText(final TreeEditorContext context, final Cell sourceNode) throws IOException;

	/**
	 * 動作を定義する{@link UserDocument}を選択して、対応するタイプのコンポーネントを作成する。
	 *
	 * @param context このエディタを動作させるコンテキスト。
	 * @param frame このエディタのオーナーになるフレーム。
	 * @param editorPanel エディタパネル。
	 * @param nodePanel データを設定するノードパネル。
	 * @param metadataIndex メタデータのインデックス。{@code null} の場合、対象がコンテントデータでなくテキストを表すことを示す。
	 * @param documentResolver ノードとレイアウト対象のユーザー独自文書を解決するオブジェクト。
	 * @param editable コンテントが編集可能か否か。
	 * @param textEditable テキストが編集可能か否か。
	 * @return コンポーネント。
	 */
	JComponent createComponent(final TreeEditorContext context, final ITreeEditorFrame frame,
			final TreeEditorPanel editorPanel, final TreeNodePanel nodePanel, final Integer metadataIndex,
			final UserDocumentResolver documentResolver, final boolean editable, final boolean textEditable);

	/**
	 * この{@link UserDocumentType}が提供する{@link jp.drarelor.treeeditor.RichContent}用の JavaScriptイメージを設定する。
	 * 
	 * @param context このエディタを動作させるコンテキスト。
	 * @param treeNode ここに{@link jp.drarelor.treeeditor.RichContent}用のJavaScriptイメージを動作させるイメージを設定する。
	 */
	void installJSTreeNode(final TreeEditorContext context, final ScriptableObject treeNode);

	/**
	 * 指定したコンテントタイプのオペレータを取得する。
	 * 
	 * @param contentType コンテントタイプ。
	 * @param context このエディタを動作させるコンテキスト。
	 * @return 差し引き連結オペレータ。
	 */
	UserDocumentType.ValueOperator getOperator(final String contentType, final TreeEditorContext context);
}
