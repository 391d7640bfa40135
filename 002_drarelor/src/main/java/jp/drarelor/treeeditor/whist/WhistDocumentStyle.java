/*
 * Gives a read-only view of another DocumentStyle as seen from one depth of the outline. Most
 * getters delegate straight to the wrapped style. getNodeStyles instead returns the node styles
 * from the depth onward, or only the last one when the depth is past the end. Every setter throws
 * UnsupportedOperationException, so changes must be made on the wrapped style. The constructor
 * registers an inner listener on the wrapped style that re-fires each event through this view's
 * own fire methods. dispose unregisters that listener. equals and hashCode compare the depth and
 * the wrapped style.
 */
package jp.drarelor.treeeditor.whist;

import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.config.NodeStyle;

/**
 * ノーツ形式のアウトラインに適合した{@link DocumentStyle}.
 * <p>このクラスの内容は取得のみが可能である。内部で
 * 保持している{@link DocumentStyle}のノードスタイルは
 * 指定枝位置以下が取得されるようになっている。
 * {@link MetadataDef}の状態は階層によらず共有される。</p>
 * <p>このクラスは同じである{@link DocumentStyle}を内部で
 * 保持しているのにも関わらず、階層位置が異なるだけで{@link #equals(Object)}などが
 * {@code false}となる。</p>
 *
 */
public class WhistDocumentStyle extends DocumentStyle {
	
	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	
	// 階層位置.
	private int depth;
	
	// 内部スタイル.
	private DocumentStyle style;
	
	// リスナー.
	private ListenerImpl listener;
	
	/**
	 * コンストラクタ.
	 * @param depth 枝位置
	 * @param style 内部スタイル
	 */
	public WhistDocumentStyle(int depth, DocumentStyle style) {
		// A null wrapped style is rejected, so the delegating getters can rely on style being set.
		if(style == null) {
			throw new IllegalArgumentException();
		}
		
		this.depth = depth;
		this.style = style;
		
		// Once registered, the wrapped style holds a reference to this view until dispose is
		// called. Without this listener, listeners added to the view would never hear of changes.
		listener = new ListenerImpl();
		style.addDocumentStyleListener(listener);
	}
	
	/**
	 * このスタイルを開放する.
	 * <p>内部で保持しているリスナーを解除する。</p>
	 */
	public void dispose() {
		// The null listener marks an already disposed view, so repeated dispose calls do nothing.
		if(listener == null) {
			return;
		}
		
		// After this point the getters still read through to the wrapped style, but its events no
		// longer reach this view's listeners.
		style.removeDocumentStyleListener(listener);
		listener = null;
	}
	
	//----------------------------------------------------------------------
	// equals/hashCode
	//----------------------------------------------------------------------
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash is built from the same two fields that equals compares, so equal views get
		// equal hash codes.
		result = prime * result + depth;
		result = prime * result + ((style == null) ? 0 : style.hashCode());
		return result;
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The classes must match exactly, so a plain DocumentStyle never equals a view even when
		// the view wraps it.
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		WhistDocumentStyle other = (WhistDocumentStyle) obj;
		// Views of the same style at different depths are unequal, as the class documentation
		// states.
		if (depth != other.depth) {
			return false;
		}
		if (style == null) {
			if (other.style != null) {
				return false;
			}
		} else if (!style.equals(other.style)) {
			return false;
		}
		
		return true;
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#copy()
	 */
	@Override
	public DocumentStyle copy() {
		// The copy wraps a copy of the inner style at the same depth. Its new listener watches
		// that copy, so later edits to the original style are not relayed to it.
		return new WhistDocumentStyle(depth, style.copy());
	}
	
	//----------------------------------------------------------------------
	// override
	//----------------------------------------------------------------------
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getNodeContentWidth()
	 */
	@Override
	public int getNodeContentWidth() {
		return style.getNodeContentWidth();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getVisibleColumns()
	 */
	@Override
	public int getVisibleColumns() {
		return style.getVisibleColumns();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#isChangeOddColor()
	 */
	@Override
	public boolean isChangeOddColor() {
		return style.isChangeOddColor();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getNodeStyles()
	 */
	@Override
	public List<NodeStyle> getNodeStyles() {
		// Example with wrapped styles [s0, s1, s2]: depth 1 returns [s1, s2] and depth 0 returns
		// all three. Depth 3 or more returns [s2], and an empty list gives an empty result. Each
		// call builds a new list, but its elements are the wrapped style's own NodeStyle objects.
		List<NodeStyle> styles = style.getNodeStyles();
		ArrayList<NodeStyle> sub = new ArrayList<NodeStyle>();
		
		// 指定の階層のスタイルが登録されている場合、
		// その階層以降のスタイルを取得する。
		if(depth < styles.size()) {
			for(int i = depth; i < styles.size(); i++) {
				sub.add(styles.get(i));
			}
			
			return sub;
		}
		
		// 登録数を超える階層の場合、最後の階層のスタイルのみ取得する。
		if(styles.size() > 0) {
			sub.add(styles.get(styles.size() - 1));
		}
		
		return sub;
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getNodeColorStyles()
	 */
	@Override
	public List<NodeColorStyle> getNodeColorStyles() {
		// Colour styles are not sliced by depth, so every level sees the full list.
		return style.getNodeColorStyles();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getMetadataDefs()
	 */
	@Override
	public MetadataDef[] getMetadataDefs() {
		// Metadata definitions come from the wrapped style unchanged, so all depths share them.
		return style.getMetadataDefs();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#metadataDefIndexOf(jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public int metadataDefIndexOf(MetadataDef metadataDef) {
		return style.metadataDefIndexOf(metadataDef);
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getTopicHandleColor()
	 */
	@Override
	public HandleColor getTopicHandleColor() {
		return style.getTopicHandleColor();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getTextHandleColor()
	 */
	@Override
	public HandleColor getTextHandleColor() {
		return style.getTextHandleColor();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getDefaultStyle()
	 */
	@Override
	public TreeNode getDefaultStyle() {
		return style.getDefaultStyle();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#isCheckBoxVisible()
	 */
	@Override
	public boolean isCheckBoxVisible() {
		return style.isCheckBoxVisible();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#getHandleStyleClassname()
	 */
	@Override
	public String getHandleStyleClassname() {
		return style.getHandleStyleClassname();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#isLevelLineVisible()
	 */
	@Override
	public boolean isLevelLineVisible() {
		return style.isLevelLineVisible();
	}

	//----------------------------------------------------------------------
	// set
	//----------------------------------------------------------------------
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setNodeContentWidth(int)
	 */
	@Override
	public void setNodeContentWidth(int nodeContentWidth) {
		// This setter and all the setters below it throw, which keeps the view read-only.
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setVisibleColumns(int)
	 */
	@Override
	public void setVisibleColumns(int visibleColumns) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setChangeOddColor(boolean)
	 */
	@Override
	public void setChangeOddColor(boolean changeOddColor) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setNodeStyles(java.util.List)
	 */
	@Override
	public void setNodeStyles(List<NodeStyle> nodeStyles) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setNodeColorStyles(java.util.List)
	 */
	@Override
	public void setNodeColorStyles(List<NodeColorStyle> nodeColorStyles) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setMetadataDefs(jp.drarelor.treeeditor.MetadataDef[])
	 */
	@Override
	public void setMetadataDefs(MetadataDef[] metadataDefs) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#addMetadataDef(jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void addMetadataDef(MetadataDef metadataDef) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#removeMetadataDef(jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void removeMetadataDef(MetadataDef metadataDef) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#updateMetadataDef(int, jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void updateMetadataDef(int index, MetadataDef metadataDef) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#moveMetadataDef(jp.drarelor.treeeditor.MetadataDef, int)
	 */
	@Override
	public void moveMetadataDef(MetadataDef metadataDef, int index) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setTopicHandleColor(jp.drarelor.treeeditor.config.HandleColor)
	 */
	@Override
	public void setTopicHandleColor(HandleColor topicHandleColor) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setTextHandleColor(jp.drarelor.treeeditor.config.HandleColor)
	 */
	@Override
	public void setTextHandleColor(HandleColor textHandleColor) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setDefaultStyle(jp.drarelor.treeeditor.TreeNode)
	 */
	@Override
	public void setDefaultStyle(TreeNode defaultStyle) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setCheckBoxVisible(boolean)
	 */
	@Override
	public void setCheckBoxVisible(boolean checkBoxVisible) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setHandleStyleClassname(java.lang.String)
	 */
	@Override
	public void setHandleStyleClassname(String handleStyleClassname) {
		throw new UnsupportedOperationException();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyle#setLevelLineVisible(boolean)
	 */
	@Override
	public void setLevelLineVisible(boolean levelLineVisible) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * 内部スタイルのイベントを転送するリスナー.
	 */
	private class ListenerImpl implements DocumentStyleListener {
		/**
		 * Each callback drops the source style argument and calls the matching fire method of the
		 * enclosing view, so the view's own listeners are notified.
		 */
		public ListenerImpl() {
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#styleUpdated(jp.drarelor.treeeditor.config.DocumentStyle, int)
		 */
		@Override
		public void styleUpdated(DocumentStyle style, int prop) {
			// The property id is passed on unchanged, so the view's listeners receive the same id
			// that the wrapped style reported.
			fireStyleUpdated(prop);
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefAdded(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
		 */
		@Override
		public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
			fireMetadataDefAdded(def);
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefRemoved(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
		 */
		@Override
		public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
			fireMetadataDefRemoved(def);
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefChanged(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
		 */
		@Override
		public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
			fireMetadataDefChanged(def);
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefsUpdated(jp.drarelor.treeeditor.config.DocumentStyle)
		 */
		@Override
		public void metadataDefsUpdated(DocumentStyle style) {
			fireMetadataDefsUpdated();
		}
	}
}
