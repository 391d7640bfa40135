/*
 * Records an edit to a tree node's linked content as TempContent snapshots that the SetValueOp
 * base applies, reads back and disposes. The full constructor captures the new link, timestamps
 * and thumbnail stream into a snapshot at once, while the short one passes a null snapshot.
 * getValue copies the node's current LinkedContent into a snapshot, and setValue writes a snapshot
 * back onto the node. Both constructors reject a null fileManager or dataStore.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.js.model.SetValueOp;

/**
 * <p>リンクに対する編集アクションを処理します。</p>
 *
 */
public class SetContentOp extends SetValueOp<TempContent> {
	/**
	 * ファイルマネージャ.
	 */
	private  FileManager fileManager;
	/** データストア. */
	private DataStore dataStore;
	public SetContentOp(
	        TreeNode treeNode,
	        FileManager fileManager,
	        DataStore dataStore,
			Link newLink,
			long lastModified,
			long thumbLastModified, InputStream newThumbIn,
			boolean validThumbnail)
	throws IOException {
		// Java requires the super call first, so the snapshot is built before the argument check;
		// the current time becomes the node's update time.
		super(
		        treeNode,
				TempContent.create(
				        fileManager,
						newLink,
						lastModified,
						System.currentTimeMillis(),
						thumbLastModified,
						newThumbIn,
						validThumbnail));
		if (fileManager == null || dataStore == null) {
			throw new IllegalArgumentException();
		}
		this.fileManager = fileManager;
		this.dataStore = dataStore;
	}
	public SetContentOp(TreeNode treeNode,
			FileManager fileManager, DataStore dataStore) {
		// setValue treats a null snapshot as removing the node's content.
		super(treeNode, null);
		if (fileManager == null || dataStore == null) {
			throw new IllegalArgumentException();
		}
		this.fileManager = fileManager;
		this.dataStore = dataStore;
	}

	@Override
	protected void dispose(TempContent object) {
		if (object == null) {
			return;
		}
		// Releases whatever the snapshot holds, such as its thumbnail data.
		object.dispose();
		object = null;
	}

	@Override
	protected void setValue(TreeNode treeNode, TempContent value) {
		if (treeNode == null) {
			throw new IllegalArgumentException();
		}
		RichContent currentRawContent = treeNode.getContent();
		// Assumes the node already holds link content; any other content type throws
		// ClassCastException here.
		LinkedContent currentContent = (LinkedContent) currentRawContent;
		if (value != null) {
			InputStream thumbIn = null;
			try {
				thumbIn = value.getThumbnailInputStream();
				currentContent.setUrl(value.getUrl().getUrl());
				currentContent.setAbsoluteUrl(value.getUrl().getAbsoluteURL());
				currentContent.setUpdateTime(value.getLastModified());
				currentContent.updateThumbnail(
						dataStore,
						thumbIn, value.isValidThumbnail());
				currentContent.setThumbnailUpdateTime(
						value.getThumbnailUpdateTime());
				// Taking the node time from the snapshot lets an earlier snapshot restore its
				// earlier time too.
				treeNode.setUpdate_time(value.getNodeLastModified());
			} catch (IOException e) {
				// The override declares no checked exceptions, so I/O failures are rethrown
				// unchecked.
				throw new RuntimeException(e);
			} finally {
				TreeNodeDataManager.close(thumbIn);
				thumbIn = null;
			}
		} else {
			treeNode.setContent(null);
		}
	}

	@Override
	protected TempContent getValue(TreeNode treeNode) {
		if (treeNode == null) {
			throw new IllegalArgumentException();
		}
		RichContent content = treeNode.getContent();
		if (content == null) {
			return null;
		}
		// Non-link content is reported as absent, the same as empty content.
		if (!(content instanceof LinkedContent)) {
			return null;
		}
		LinkedContent imageContent = (LinkedContent) content;
		InputStream contentIn = null;
		try {
			contentIn = imageContent.getThumbnailInputStream(this.dataStore);
			return TempContent.create(
					this.fileManager,
					new Link(
							imageContent.getUrl(),
							imageContent.getAbsoluteUrl()),
					imageContent.getUpdateTime(),
					treeNode.getUpdate_time(),
					imageContent.getThumbnailUpdateTime(),
					contentIn,
					imageContent.isValidThumbnail());
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Closed only after create has consumed the stream, whether or not create succeeded.
			TreeNodeDataManager.close(contentIn);
			contentIn = null;
		}
	}

}
