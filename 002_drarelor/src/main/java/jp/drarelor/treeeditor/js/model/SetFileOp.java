package jp.drarelor.treeeditor.js.model;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.SetContentOp;

/**
 * ノードの添付ファイルの設定操作（スクリプト用）。
 */
public class SetFileOp extends SetContentOp {

	/**
	 * 添付ファイルを設定する操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param fileManager ファイル管理オブジェクト
	 * @param dataStore データストア
	 * @param filename ファイル名
	 * @param lastModified ファイルの最終更新時刻
	 * @param in ファイルの内容
	 * @throws IOException 内容を読めなかった場合
	 */
	public SetFileOp(TreeNode node, FileManager fileManager, DataStore dataStore,
			String filename, long lastModified, InputStream in) throws IOException {
		// Adds no behaviour. Both constructors pass straight to SetContentOp, and this form sets
		// the attachment from the stream.
		super(node, fileManager, dataStore, filename, lastModified, in);
	}

	/**
	 * 添付ファイルを外す操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param fileManager ファイル管理オブジェクト
	 * @param dataStore データストア
	 */
	public SetFileOp(TreeNode node, FileManager fileManager, DataStore dataStore) {
		// The form without file data removes the attachment.
		super(node, fileManager, dataStore);
	}
}
