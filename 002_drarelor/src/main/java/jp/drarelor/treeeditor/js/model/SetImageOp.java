/*
 * Sets or removes a node's image for scripts, holding the image bytes in a TempContent value that
 * is passed to the base operation. setValue swaps the node's content. With a value, it builds an
 * ImageContent from the temp content's filename and stream and copies its time to the node. With
 * null, it puts back the content kept in otherContent. getValue takes a copy of the current image
 * as a new TempContent, and dispose releases any content still held.
 */
package jp.drarelor.treeeditor.js.model;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.attachment.TempContent;
import jp.drarelor.treeeditor.image.ImageContent;

/**
 * ノードの画像の設定操作（スクリプト用）。
 */
public class SetImageOp extends SetValueOp<TempContent> {

	private FileManager fileManager;
	private DataStore dataStore;
	/** 差し替えで外した画像以外のコンテント（取り消しで戻す） */
	private RichContent otherContent;

	/**
	 * 画像を設定する操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param fileManager ファイル管理オブジェクト
	 * @param dataStore データストア
	 * @param filename 画像のファイル名
	 * @param in 画像の内容
	 * @throws IOException 内容を読めなかった場合
	 */
	public SetImageOp(TreeNode node, FileManager fileManager, DataStore dataStore,
			String filename, InputStream in) throws IOException {
		// The image is read into a temporary content here, before the argument checks below run.
		super(node, TempContent.create(fileManager, filename,
				System.currentTimeMillis(), System.currentTimeMillis(), in));
		if (fileManager == null || dataStore == null) {
			throw new IllegalArgumentException();
		}
		this.fileManager = fileManager;
		this.dataStore = dataStore;
	}

	/**
	 * 画像を外す操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param fileManager ファイル管理オブジェクト
	 * @param dataStore データストア
	 */
	public SetImageOp(TreeNode node, FileManager fileManager, DataStore dataStore) {
		// A null value means this operation removes the image.
		super(node, null);
		if (fileManager == null || dataStore == null) {
			throw new IllegalArgumentException();
		}
		this.fileManager = fileManager;
		this.dataStore = dataStore;
	}

	@Override
	protected void dispose(TempContent value) {
		if (value != null) {
			value.dispose();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (this.otherContent != null) {
			// Kept non-image content belongs to this operation until this point, so it is released
			// through the data store.
			this.otherContent.dispose(this.dataStore);
			this.otherContent = null;
		}
	}

	@Override
	protected void setValue(TreeNode node, TempContent value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// Captured before replacing, so it can be disposed or kept once the new content is set.
		RichContent oldContent = node.getContent();
		if (value != null) {
			InputStream in = null;
			try {
				in = value.getContentInputStream();
				node.setContent(node.getRichContentFactory(ImageContent.class).create(
						this.dataStore, new Object[] {value.getFilename(), in}));
				node.setUpdate_time(value.getNodeLastModified());
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				TreeNodeDataManager.close(in);
			}
		} else {
			// Puts back content that an earlier image replaced; if none was kept this sets null,
			// leaving the node without content.
			node.setContent(this.otherContent);
			this.otherContent = null;
		}
		// A replaced image is disposed, while other content is kept for a later null value to
		// restore. For example, text T plus a set image keeps T, and setting null then brings T
		// back.
		if (oldContent instanceof ImageContent) {
			oldContent.dispose(this.dataStore);
		} else if (oldContent != null) {
			this.otherContent = oldContent;
		}
	}

	@Override
	protected TempContent getValue(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		RichContent content = node.getContent();
		// A node without an image yields null, so applying that value later runs the restore
		// branch.
		if (!(content instanceof ImageContent)) {
			return null;
		}
		ImageContent image = (ImageContent) content;
		InputStream in = null;
		try {
			in = image.getInputStream(this.dataStore);
			return TempContent.create(this.fileManager, image.getFilename(),
					node.getUpdate_time(), node.getUpdate_time(), in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			TreeNodeDataManager.close(in);
		}
	}

}
