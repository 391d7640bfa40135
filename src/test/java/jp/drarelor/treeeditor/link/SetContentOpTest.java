/*
 * Checks that SetContentOp writes a new update time into a node's LinkedContent on executeDo and
 * restores the old one on executeUndo. The content starts at time 100, the operation carries 200,
 * and the test asserts 200 after do and 100 after undo. thumb supplies thumbnail bytes, and
 * TempFileManager creates plain temp files only.
 */
package jp.drarelor.treeeditor.link;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.test.TestDataStore;

import org.junit.Test;

/**
 * リンク先の最終更新日を変える編集が内容に書き戻され、元に戻すと前の値に戻ることを確かめる。
 */
public class SetContentOpTest {

	@Test
	public void updateTimeIsWrittenAndUndone() throws Exception {
		TestDataStore dataStore = new TestDataStore();
		LinkedContent content = new LinkedContent(dataStore, "a.txt", thumb(),
				100L, true, null, LinkedContent.ThumbnailType.TEXT);
		content.setAbsoluteUrl("/tmp/a.txt");
		TreeNode node = new TreeNode();
		node.setContent(content);

		// 200L is the new update time; the 100L given at construction is what undo must bring
		// back.
		SetContentOp op = new SetContentOp(node, new TempFileManager(), dataStore,
				new Link("a.txt", "/tmp/a.txt"), 200L, System.currentTimeMillis(), thumb(), true);
		op.executeDo();
		assertEquals(200L, content.getUpdateTime());
		op.executeUndo();
		assertEquals(100L, content.getUpdateTime());
	}

	/**
	 * Returns a new stream on each call, since the content and the operation each read their own.
	 */
	private static InputStream thumb() {
		return new ByteArrayInputStream(new byte[] {1, 2, 3});
	}

	/** 一時ファイルだけを作るファイルマネージャ。 */
	private static class TempFileManager implements FileManager {
		public File createTempFile() throws IOException {
			File file = File.createTempFile("link", ".tmp");
			file.deleteOnExit();
			return file;
		}
		public File createTempFile(TreeNode node) {
			throw new UnsupportedOperationException();
		}
		public File createTempFile(String prefix, String suffix) {
			throw new UnsupportedOperationException();
		}
		public InputStream createThumbnail(String path, InputStream in, Dimension size) {
			throw new UnsupportedOperationException();
		}
		public void releaseTempFile(File f) {
			throw new UnsupportedOperationException();
		}
	}
}
