/*
 * JUnit 3 tests for WhistDocumentStyle. testEquals checks that equality depends on the depth and
 * on the wrapped style. testWrapped checks that getters read through and that node styles are
 * shifted by the depth. testListen checks that a change made on the wrapped style reaches
 * listeners registered on the view. The private counting listener records how many styleUpdated
 * calls arrive for each property id and ignores the metadata callbacks.
 */
package jp.drarelor.treeeditor.whist;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeStyle;

import junit.framework.TestCase;

public class WhistDocumentStyleTest extends TestCase {
	/**
	 * Test method for {@link jp.drarelor.treeeditor.whist.WhistDocumentStyle#equals(java.lang.Object)}.
	 */
	public void testEquals() {
		DocumentStyle node1 = new DocumentStyle();
		DocumentStyle node2 = new DocumentStyle();
		WhistDocumentStyle wnode1 = new WhistDocumentStyle(1, node1);
		WhistDocumentStyle wnode2 = new WhistDocumentStyle(1, node2);
		
		assertTrue(node1.equals(node1));
		assertTrue(node2.equals(node2));
		// The view assertions that follow depend on two fresh DocumentStyle instances being
		// unequal.
		assertFalse(node1.equals(node2));
		assertFalse(node2.equals(node1));
		
		assertTrue(wnode1.equals(wnode1));
		assertTrue(wnode2.equals(wnode2));
		assertFalse(wnode1.equals(wnode2));
		assertFalse(wnode2.equals(wnode1));
		
		// 同値判定.
		WhistDocumentStyle wnode3 = new WhistDocumentStyle(1, node2);
		// wnode3 and wnode2 wrap the same node2 at the same depth, so they are equal even though
		// they are different objects.
		assertTrue(wnode3.equals(wnode2));
		
		// 階層違いで差分判定.
		WhistDocumentStyle wnode4 = new WhistDocumentStyle(2, node2);
		assertFalse(wnode4.equals(wnode2));
	}
	/**
	 * Test method for {@link jp.drarelor.treeeditor.whist.WhistDocumentStyle#getNodeStyles()}.
	 */
	public void testWrapped() {
		DocumentStyle node = new DocumentStyle();
		
		HandleColor handleColor = new HandleColor();
		handleColor.setBackground1(Color.red);
		node.setTextHandleColor(handleColor);
		assertEquals(node.getTextHandleColor().getBackground1(), Color.red);
		
		// At depth 1 the view should list the base node styles minus the first one.
		WhistDocumentStyle wnode = new WhistDocumentStyle(1, node);
		
		// 設定した内容の一致判定.
		assertEquals(wnode.getTextHandleColor().getBackground1(), Color.red);
		
		// NodeStyleのずれの判定.
		List<NodeStyle> nodeStyles = node.getNodeStyles();
		List<NodeStyle> wnodeStyles = wnode.getNodeStyles();
		// The expected size n-1 holds only when the default style has more than one node style.
		// With exactly one, the view would return that last style and the size would be 1.
		assertEquals(nodeStyles.size() - 1, wnodeStyles.size());
		
		// NodeStyleが同じ物か判定.
		for(int i = 0; i < wnodeStyles.size(); i++) {
			NodeStyle nodeStyle = nodeStyles.get(i + 1);
			NodeStyle wnodeStyle = wnodeStyles.get(i);
			// Identity (==) is checked rather than equals, to show the view hands out the wrapped
			// style's own objects.
			assertTrue(nodeStyle == wnodeStyle);
		}
	}

	/**
	 * 内部スタイルの変更イベントが転送されることを検証する.
	 */
	public void testListen() {
		DocumentStyle node = new DocumentStyle();
		
		HandleColor handleColor = new HandleColor();
		handleColor.setBackground1(Color.red);
		node.setTextHandleColor(handleColor);
		assertEquals(node.getTextHandleColor().getBackground1(), Color.red);
		
		ListenerImpl nodeListener = this.new ListenerImpl();
		node.addDocumentStyleListener(nodeListener);
		// Counts for property ids 6 and 5 start at zero on the base listener.
		assertEquals(nodeListener.getCount(6), 0);
		assertEquals(nodeListener.getCount(5), 0);
		
		WhistDocumentStyle wnode = new WhistDocumentStyle(1, node);
		ListenerImpl wnodeListener = this.new ListenerImpl();
		// This listener is added to the view, so it can only hear events through the view's relay.
		wnode.addDocumentStyleListener(wnodeListener);
		assertEquals(nodeListener.getCount(6), 0);
		assertEquals(nodeListener.getCount(5), 0);
		assertEquals(wnodeListener.getCount(6), 0);
		assertEquals(wnodeListener.getCount(5), 0);
		
		// 設定した内容の一致判定.
		assertEquals(node.getTextHandleColor().getBackground1(), Color.red);
		assertEquals(wnode.getTextHandleColor().getBackground1(), Color.red);
		
		// 設定の変更.
		handleColor = new HandleColor();
		handleColor.setBackground1(Color.blue);
		// One set on the base style is expected to report one update under id 6 and none under 5.
		// The view's listener sees the same single count through the relay, and the view's getter
		// already returns the new colour.
		node.setTextHandleColor(handleColor);
		assertEquals(node.getTextHandleColor().getBackground1(), Color.blue);
		assertEquals(wnode.getTextHandleColor().getBackground1(), Color.blue);
		
		// イベントが発火していることの確認.
		assertEquals(nodeListener.getCount(6), 1);
		assertEquals(nodeListener.getCount(5), 0);
		assertEquals(wnodeListener.getCount(6), 1);
		assertEquals(wnodeListener.getCount(5), 0);
	}

	
	/**
	 * プロパティ変更回数を数えるリスナー.
	 */
	private class ListenerImpl implements DocumentStyleListener {
		// プロパティ変更回数.
		private Map<Integer, Integer> propertyChangedCount = new HashMap<Integer, Integer>();
		
		public ListenerImpl() {
		}
		
		/**
		 * プロパティ変更回数の取得.
		 * @param prop プロパティ種別
		 * @return プロパティ変更回数
		 */
		public int getCount(int prop) {
			// A property never reported has no map entry and is counted as zero.
			Integer count = propertyChangedCount.get(prop);
			if(count == null) {
				return 0;
			}
			
			return count;
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#styleUpdated(jp.drarelor.treeeditor.config.DocumentStyle, int)
		 */
		@Override
		public void styleUpdated(DocumentStyle style, int prop) {
			// The first event for a property stores 1, and each later one stores the previous
			// count plus one.
			Integer count = propertyChangedCount.get(prop);
			if(count == null) {
				count = 1;
			} else {
				count = new Integer(count + 1);
			}
			propertyChangedCount.put(prop, count);
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefAdded(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
		 */
		@Override
		public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
			// 無視.
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefRemoved(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
		 */
		@Override
		public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
			// 無視.
		} 
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefChanged(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
		 */
		@Override
		public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
			// 無視.
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefsUpdated(jp.drarelor.treeeditor.config.DocumentStyle)
		 */
		@Override
		public void metadataDefsUpdated(DocumentStyle style) {
			// 無視.
		}
	}
}
