/*
 * Converts clipboard or drag data offered as a string into a serialized tree-model stream. The
 * static parseAsTextNode checks its arguments, reads the string flavor, imports the text into a
 * fresh TreeNode, wraps that node in a TreeEditorModel and saves the model into a byte buffer that
 * it returns as a ByteArrayInputStream. findFrom is the TransferableFinder entry point and
 * delegates to it with the stored frame.
 */
package jp.drarelor.treeeditor.io;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TransferableFinder;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * テキストデータが提示された場合にそのテキストをノードデータに変換します。
 */
public class TextTransferableFinder implements TransferableFinder {

	private TreeEditorFrame frame;

	/**
	 * 指定したテキストデータをノードデータに変換します。
	 * @param context フレーム
	 * @param target テキストデータ
	 * @return ノードデータ
	 * @throws IOException データ取り込みエラー
	 * @throws UnsupportedFlavorException データ形式がサポートされていない場合
	 */
	static public InputStream parseAsTextNode(TreeEditorFrame context, Object target) throws IOException, UnsupportedFlavorException {
		if (context == null || target == null)
			throw new IllegalArgumentException();
		if (!(target instanceof Transferable))
			throw new IllegalArgumentException();
		Transferable trans = (Transferable) target;
		// Input without a string flavor is rejected with IllegalArgumentException rather than
		// UnsupportedFlavorException.
		if (!trans.isDataFlavorSupported(DataFlavor.stringFlavor))
			throw new IllegalArgumentException();

		String text = (String) trans.getTransferData(DataFlavor.stringFlavor);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// ノードを単一ユニットとみなし、モデルデータを作成する
		TreeNode node = new TreeNode();
		// The whole text becomes the content under one new root node, parsed through
		// TreeNodeDataManager.importText.
		TreeNodeDataManager.importText(node, new StringReader(text));
		// 出力
		TreeEditorModel model = new TreeEditorModel(node, new DataStore() {
			// The model gets a store whose dispose does nothing and whose load, save, remove and
			// createThumbnail throw UnsupportedOperationException, so this path works only while
			// saving the imported text needs none of them.
			@Override
			public void dispose() { }
			@Override
			public InputStream load(String filename)
					throws IOException {
				throw new UnsupportedOperationException();
			}
			@Override
			public String save(String defaultName, InputStream in)
					throws IOException {
				throw new UnsupportedOperationException();
			}
			@Override
			public void remove(String filename) {
				throw new UnsupportedOperationException();
			}
			@Override
			public InputStream createThumbnail(String filename,
					InputStream in, Dimension preferredSize) throws IOException {
				throw new UnsupportedOperationException();
			}
		});
		// モデルをストリームに保存する
		TreeNodeDataManager.save(model, bout, new NullTaskStatus());

		// The caller reads the serialized model from an in-memory copy of the buffer.
		return new ByteArrayInputStream(bout.toByteArray());
	}

	/**
	 * コンストラクタ。
	 * @param frame フレーム
	 */
	public TextTransferableFinder(TreeEditorFrame frame) {
		// A null frame is rejected here, so findFrom never passes null to parseAsTextNode, which
		// would reject it too.
		if (frame == null)
			throw new IllegalArgumentException();
		this.frame = frame;
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TransferableFinder#findFrom(java.awt.datatransfer.Transferable)
	 */
	@Override
	public Object findFrom(Transferable trans) throws IOException,
			UnsupportedFlavorException {
		if (trans == null)
			throw new IllegalArgumentException();
		return parseAsTextNode(frame, trans);
	}
}
