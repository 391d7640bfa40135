/*
 * Shows every node of the editor's tree in a SearchResultPanel as test search results.
 * AllSearchResult walks the tree from the root and makes one DefaultSearchItem per node, first
 * into its own item list and then into each of two categories. The second category also carries a
 * solid red image. The panel then reads items and categories through the SearchResult methods.
 */
package jp.drarelor.treeeditor.plugin.search.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.plugin.ui.AbstractSearchResult;
import jp.drarelor.treeeditor.plugin.ui.DefaultSearchItem;
import jp.drarelor.treeeditor.plugin.ui.SearchCategory;
import jp.drarelor.treeeditor.plugin.ui.SearchItem;
import jp.drarelor.treeeditor.plugin.ui.SearchResult;
import jp.drarelor.treeeditor.plugin.ui.SearchResultPanel;

/**
 * 検索結果表示パネルのテストクラス。
 */
public class TestSearchPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	private TreeEditorFrame frame;
	
	/**
	 * インスタンスを生成する。
	 */
	public TestSearchPanel(TreeEditorFrame frame) {
		super(new BorderLayout());
		// Checked before init runs, because init dereferences frame to get the tree editor panel.
		if (frame == null) throw new IllegalArgumentException();
		this.frame = frame;
		init();
	}
	
	private void init() {
		TreeEditorPanel panel = frame.getTreeEditorPanel();
		SearchResult searchResult = new AllSearchResult(panel);
		SearchResultPanel table = new SearchResultPanel(panel, searchResult);
		add(table, BorderLayout.CENTER);
	}
	
	/**
	 * 検索結果の実装クラス
	 */
	private class AllSearchResult extends AbstractSearchResult {
		private ArrayList<SearchItem> itemList;
		private ArrayList<SearchCategory> categoryList;
		
		public AllSearchResult(TreeEditorPanel panel) {
			if (panel == null) throw new IllegalArgumentException();
			itemList = new ArrayList<SearchItem>();
			categoryList = new ArrayList<SearchCategory>();
			
			/* 結果の作成 */
			init(panel, panel.getRootNode(), itemList);
			/* カテゴリの生成 */
			TestSearchCategory cate = new TestSearchCategory("Test1", null);
			// Each list gets its own full walk of the tree. The same nodes therefore appear three
			// times: in the top-level list, in Test1 and in Test2.
			init(panel, panel.getRootNode(), cate.itemList);
			categoryList.add(cate);
			/* 画像用の結果を作成 */
			BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = image.getGraphics();
			g.setColor(Color.red);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
			g = null;
			cate = new TestSearchCategory("Test2", image);
			init(panel, panel.getRootNode(), cate.itemList);
			categoryList.add(cate);
		}

		/**
		 * An index outside 0 to getCategoryCount()-1 makes ArrayList.get throw
		 * IndexOutOfBoundsException; getItem behaves the same way.
		 */
		public SearchCategory getCategory(int index) {
			return categoryList.get(index);
		}

		public int getCategoryCount() {
			return categoryList.size();
		}

		public SearchItem getItem(int index) {
			return itemList.get(index);
		}

		public int getItemCount() {
			return itemList.size();
		}
		
		/**
		 * Pre-order recursion: a node is added before its children. For a root with children A
		 * (which has child A1) and B, the order is root, A, A1, B. The recursion depth equals the
		 * tree's depth.
		 */
		private void init(TreeEditorPanel panel, TreeNode node, List<SearchItem> itemList) {
			if (panel == null || node == null || itemList == null) throw new IllegalArgumentException();
			itemList.add(new DefaultSearchItem(panel, node));
			/* 子ノードがあれば追加する */
			for (int i=0; i<node.getChildrenCount(); i++) {
				TreeNode childNode = node.getChild(i);
				init(panel, childNode, itemList);
			}
		}
		
		private class TestSearchCategory implements SearchCategory {

			private ArrayList<SearchItem> itemList;
			private String text;
			private BufferedImage image;
			
			public TestSearchCategory(String text, BufferedImage image) {
				if (text == null) throw new IllegalArgumentException();
				this.text = text;
				this.image = image;
				itemList = new ArrayList<SearchItem>();
			}
			
			/**
			 * A null size returns the stored 100x100 image as is. Otherwise the scaled copy is
			 * tracked on source, and waitForAll blocks until it has loaded, so callers get a ready
			 * image.
			 */
			public Image getImage(Component source, Dimension size) throws IOException, InterruptedException {
				if (image == null) return null;
				if (size == null) return image;
				Image resized = image.getScaledInstance(size.width, size.height, BufferedImage.SCALE_FAST);
				MediaTracker tracker = new MediaTracker(source);
				tracker.addImage(resized, 0);
				tracker.waitForAll();
				return resized;
			}

			public SearchItem getItem(int index) {
				return itemList.get(index);
			}

			public int getItemCount() {
				return itemList.size();
			}

			public String getText() {
				return text;
			}
		}
	}
}
