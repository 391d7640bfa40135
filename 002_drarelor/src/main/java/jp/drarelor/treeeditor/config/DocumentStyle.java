/*
 * Holds a document's display settings: content width, wrap columns, per-level node and color
 * styles, metadata column definitions, handle colors and appearance flags. Most setters compare
 * with the current value and, only on a real change, call every registered DocumentStyleListener
 * with a property constant. Setters for lists and handle colors notify on every call. Metadata
 * definitions live in an array that add, remove and move rebuild from a list copy, each change
 * having its own listener callback. Lookups by node level past the last configured style reuse the
 * last one, and fonts built for a scale are cached until the scale or the style list changes.
 */
package jp.drarelor.treeeditor.config;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.Colors;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.theme.TriangleStyleHandleRenderer;

/**
 * ドキュメントのスタイル情報を保持します。
 */
public class DocumentStyle
implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_NODE_CONTENT_WIDTH = 300;

	/**
	 * Being negative, this default puts new styles in the no-auto-wrap mode described on
	 * visibleColumns.
	 */
	private static final int DEFAULT_VISIBLE_COLUMNS = -1;

	/**
	 * コピーを行います。
	 *
	 * @param source コピー元。
	 * @param dest コピー先。
	 */
	public static void copy(DocumentStyle source, DocumentStyle dest) {
		// Both arguments must be non-null. Node and color styles are copied element by element
		// through their copy methods, while metadata entries, handle colors, the default node and
		// the hoisted-lines array are shared with source. Each setter call fires dest's own
		// listeners.
		dest.setNodeContentWidth(source.getNodeContentWidth());
		dest.setVisibleColumns(source.getVisibleColumns());
		dest.setChangeOddColor(source.isChangeOddColor());
		// ノードスタイル。
		ArrayList<NodeStyle> copied = new ArrayList<NodeStyle>();
		List<NodeStyle> nodeStyles = source.getNodeStyles();
		for (int i = 0; i < nodeStyles.size(); i++) {
			NodeStyle sourceNodeStyle = nodeStyles.get(i);
			NodeStyle newNodeStyle = sourceNodeStyle.copy();
			copied.add(newNodeStyle);
		}
		dest.setNodeStyles(copied);
		// ノードカラースタイル。
		ArrayList<NodeColorStyle> colorCopied = new ArrayList<NodeColorStyle>();
		List<NodeColorStyle> nodeColorStyles = source.getNodeColorStyles();
		for (int i = 0; i < nodeColorStyles.size(); i++) {
			NodeColorStyle sourceNodeStyle = nodeColorStyles.get(i);
			NodeColorStyle newNodeStyle = sourceNodeStyle.copy();
			colorCopied.add(newNodeStyle);
		}
		dest.setNodeColorStyles(colorCopied);
		// メタデータ定義。
		dest.setMetadataDefs(source.getMetadataDefs());
		dest.setTextHandleColor(source.getTextHandleColor());
		dest.setTopicHandleColor(source.getTopicHandleColor());
		dest.setDefaultStyle(source.getDefaultStyle());
		dest.setCheckBoxVisible(source.isCheckBoxVisible());
		dest.setHandleStyleClassname(source.getHandleStyleClassname());
		dest.setLevelLineVisible(source.isLevelLineVisible());
		dest.setHoistedLines(source.getHoistedLines());
	}

	/**
	 * デフォルトスタイルの文書スタイルを生成します。
	 */
	public static DocumentStyle getDefault() {
		// Differs from a plain new DocumentStyle only in having the triangle handle renderer's
		// class name set.
		DocumentStyle style = new DocumentStyle();
		style.setHandleStyleClassname(TriangleStyleHandleRenderer.class.getName());
		return style;
	}

	private int nodeContentWidth;

	/**
	 * 初期表示で、ノードの表示幅に関わらず表示される文字数です。
	 * この文字数分の表示域を確保し、超えた場合は自動改行します。
	 * 負の数を指定すると、自動改行しません。
	 */
	private int visibleColumns;

	private List<NodeStyle> nodeStyles;

	/**
	 * Font cache: currentFonts holds the fonts built for currentFontsScale and is null when a
	 * rebuild is needed, as after setNodeStyles.
	 */
	private double currentFontsScale;
	private Font[] currentFonts;

	private List<NodeColorStyle> nodeColorStyles;

	private MetadataDef[] metadataDefs;

	private boolean changeOddColor;

	private HandleColor topicHandleColor;

	private HandleColor textHandleColor;

	/** デフォルトスタイル。ファイルに保存されません。新規ノード作成に利用されます。 */
	private TreeNode defaultStyle;

	private boolean checkBoxVisible;

	private String handleStyleClassname;

	/** 階層線をすべてのノードに描画します。 */
	private boolean levelLineVisible;

	/**
	 * Null means no hoisted lines; a non-null array is kept by reference, not copied.
	 */
	private int[] hoistedLines;

	/**
	 * Registered listeners are neither copied by copy() nor reset by any setter.
	 */
	private ArrayList<DocumentStyleListener> listeners =
		new ArrayList<DocumentStyleListener>();

	/**
	 * DocumentStyle の新しいインスタンスを構築します。
	 */
	public DocumentStyle() {
		nodeContentWidth = DEFAULT_NODE_CONTENT_WIDTH;
		visibleColumns = DEFAULT_VISIBLE_COLUMNS;
		// Ten default node styles, so levels 0 to 9 have their own style before the last one is
		// reused.
		nodeStyles = createDefaultNodeStyles();
		nodeColorStyles = Colors.createDefaultNodeColorStyles();
		currentFontsScale = 1.0;
		currentFonts = null;
		metadataDefs = new MetadataDef[ 0 ];
		changeOddColor = true;
		topicHandleColor = HandleColor.getDefaultTopicColor();
		textHandleColor = HandleColor.getDefaultTextColor();
		defaultStyle = null;
		checkBoxVisible = true;
		handleStyleClassname = null;
		levelLineVisible = true;
		hoistedLines = null;
	}

	/**
	 * DocumentStyle リスナーを追加します。
	 *
	 * @param l リスナー。
	 */
	public void addDocumentStyleListener(DocumentStyleListener l) {
		if (l == null) throw new IllegalArgumentException();
		listeners.add(l);
	}

	/**
	 * DocumentStyle リスナーを削除します。
	 *
	 * @param l リスナー。
	 */
	public void removeDocumentStyleListener(DocumentStyleListener l) {
		if (l == null) throw new IllegalArgumentException();
		listeners.remove(l);
	}

	/**
	 * 複製を作成します。DocumentStyleListener は複製されません。
	 *
	 * @return 複製。
	 */
	public DocumentStyle copy() {
		DocumentStyle newStyle = new DocumentStyle();
		copy(this, newStyle);
		return newStyle;
	}

	public int getNodeContentWidth() {
		return nodeContentWidth;
	}

	public void setNodeContentWidth(int nodeContentWidth) {
		// Setting the same value returns early, so listeners only hear about real changes.
		if (this.nodeContentWidth == nodeContentWidth) return;
		this.nodeContentWidth = nodeContentWidth;
		fireStyleUpdated(DocumentStyleListener.PROP_NODE_CONTENT_WIDTH);
	}

	/**
	 * 初期表示で、ノードの表示幅に関わらず表示される文字数を取得します。
	 *
	 * @return 文字数を返します。負の数の場合は自動改行しません。
	 */
	public int getVisibleColumns() {
		return visibleColumns;
	}

	/**
	 * 初期表示で、ノードの表示幅に関わらず表示される文字数を設定します。
	 *
	 * @param visibleColumns 文字数。負の数の場合は自動改行しません。
	 */
	public void setVisibleColumns(int visibleColumns) {
		if (this.visibleColumns == visibleColumns) return;
		this.visibleColumns = visibleColumns;
		fireStyleUpdated(DocumentStyleListener.PROP_VISIBLE_COLUMNS);
	}

	public boolean isChangeOddColor() {
		return changeOddColor;
	}

	public void setChangeOddColor(boolean changeOddColor) {
		if (this.changeOddColor == changeOddColor) return;
		this.changeOddColor = changeOddColor;
		fireStyleUpdated(DocumentStyleListener.PROP_CHANGE_ODD_COLOR);
	}

	public List<NodeStyle> getNodeStyles() {
		return nodeStyles;
	}

	public void setNodeStyles(List<NodeStyle> nodeStyles) {
		// The list is stored by reference and no equality check is made, so every call fires an
		// event.
		this.nodeStyles = nodeStyles;
		// Clearing the cache makes the next getFont rebuild the fonts from the new list.
		this.currentFonts = null;
		fireStyleUpdated(DocumentStyleListener.PROP_NODE_STYLES);
	}

	public List<NodeColorStyle> getNodeColorStyles() {
		return nodeColorStyles;
	}

	public void setNodeColorStyles(List<NodeColorStyle> nodeColorStyles) {
		this.nodeColorStyles = nodeColorStyles;
		fireStyleUpdated(DocumentStyleListener.PROP_NODE_COLOR_STYLES);
	}

	/**
	 * 現在設定されているスタイルから、フォント配列を生成します。
	 *
	 * @param scale スケーリング倍率。
	 * @return フォント配列。
	 */
	public Font[] getFonts(double scale) {
		List<NodeStyle> nodeStyles = getNodeStyles();
		ArrayList<Font> fonts = new ArrayList<Font>();
		for (int i = 0; i < nodeStyles.size(); i++) {
			NodeStyle nodeStyle = nodeStyles.get(i);
			fonts.add(
				new Font(
					nodeStyle.getFontName(),
					nodeStyle.getFontStyle(),
					(int)(nodeStyle.getFontSize() * scale)
				)
			);
		}
		return fonts.toArray(new Font[ 0 ]);
	}

	/**
	 * 現在設定されているスタイルから、フォントを取得します。
	 *
	 * @param scale スケーリング倍率。
	 */
	public Font getFont(double scale, int level) {
		Font[] fonts = null;
		// The scale is compared exactly, so any different double rebuilds the array and replaces
		// the cache.
		if (scale == currentFontsScale && currentFonts != null) {
			fonts = currentFonts;
		} else {
			fonts = getFonts(scale);
			currentFonts = fonts;
			currentFontsScale = scale;
		}

		// Levels past the end use the last font: with 10 styles, level 12 returns fonts[9]. An
		// empty style list or a negative level throws ArrayIndexOutOfBoundsException.
		if (level < fonts.length) {
			return fonts[ level ];
		} else {
			return fonts[ fonts.length - 1 ];
		}
	}

	/**
	 * スタイル情報よりインデントのサイズを取得します。
	 *
	 * @param level ノードの階層。
	 * @return インデントのサイズを返します。
	 */
	public int getIndentSize(int level) {
		int result = 0;
		// Sums the indents of levels 0 to level-1, each clamped by getNodeStyle; with three styles
		// of indent 20, level 3 gives 60. Level 0 or a negative level gives 0.
		for (int i = 0; i < level; i++) {
			result += getNodeStyle(i).getIndentSize();
		}
		return result;
	}

	/**
	 * スタイル情報より行間のマージンを取得します。
	 *
	 * @param level ノードの階層。
	 * @param metrics フォントメトリクス。
	 * @return 行間のマージンのサイズを返します。
	 */
	public int getLineMargin(int level, FontMetrics metrics) {
		if (metrics == null) throw new IllegalArgumentException();
		NodeStyle style = getNodeStyle(level);
		// The style's margin factor is multiplied by the font's line height and cast to int,
		// dropping any fraction.
		return (int)(style.getLineMargin() * metrics.getHeight());
	}

	/**
	 * 行間の倍率を取得します。
	 *
	 */
	public double getLineSpacer(int level) {
		NodeStyle style = getNodeStyle(level);
		return style.getLineSpacer();
	}

	public MetadataDef[] getMetadataDefs() {
		return metadataDefs;
	}

	/**
	 * メタデータ配列を設定します。
	 *
	 * @param metadataDefs メタデータ配列。
	 */
	public void setMetadataDefs(MetadataDef[] metadataDefs) {
		if (metadataDefs == null) throw new IllegalArgumentException();
		// Entries are copied into a fresh array, so later writes to the caller's array do not
		// reach this style.
		this.metadataDefs = new MetadataDef[ metadataDefs.length ];
		for (int i = 0; i < metadataDefs.length; i++) {
			this.metadataDefs[ i ] = metadataDefs[ i ];
		}
		// Fires even when the new definitions equal the old ones.
		fireMetadataDefsUpdated();
	}

	/**
	 * メタデータ定義を追加します。
	 *
	 * @param metadataDef メタデータ定義。
	 */
	public void addMetadataDef(MetadataDef metadataDef) {
		if (metadataDef == null) throw new IllegalArgumentException();
		ArrayList<MetadataDef> defList = createMetadataDefList();
		// Duplicates are not checked for; the definition is appended and the array rebuilt one
		// longer.
		defList.add(metadataDef);
		metadataDefs = defList.toArray(new MetadataDef[ 0 ]);
		fireMetadataDefAdded(metadataDef);
	}

	/**
	 * メタデータ定義を削除します。
	 *
	 * @param metadataDef メタデータ定義。
	 */
	public void removeMetadataDef(MetadataDef metadataDef) {
		if (metadataDef == null) throw new IllegalArgumentException();
		ArrayList<MetadataDef> defList = createMetadataDefList();
		// The index is found by name, width and visibility rather than by identity, so the first
		// matching definition is removed.
		int index = metadataDefIndexOf(metadataDef);
		// Removing a definition with no match is rejected instead of being ignored.
		if (index < 0) throw new IllegalArgumentException();
		defList.remove(index);
		metadataDefs = defList.toArray(new MetadataDef[ 0 ]);
		// Listeners receive the argument, which may be a different but matching object from the
		// one removed.
		fireMetadataDefRemoved(metadataDef);
	}

	/**
	 * メタデータ定義を更新します。
	 *
	 * @param index インデックス。
	 * @param metadataDef メタデータ定義。
	 */
	public void updateMetadataDef(int index, MetadataDef metadataDef) {
		if (metadataDef == null) throw new IllegalArgumentException();
		// Writes into the live array that getMetadataDefs returns, so holders of that array see
		// the change. An index outside the array throws ArrayIndexOutOfBoundsException.
		metadataDefs[ index ] = metadataDef;
		fireMetadataDefChanged(metadataDef);
	}

	/**
	 * メタデータ定義の順序を変更します。
	 *
	 * @param metadataDef メタデータ定義。
	 * @param index 移動先インデックス。
	 */
	public void moveMetadataDef(MetadataDef metadataDef, int index) {
		if (metadataDef == null) throw new IllegalArgumentException();
		ArrayList<MetadataDef> defList = createMetadataDefList();
		// An index at or past the last position appends: with 4 definitions, index 3 or more moves
		// the definition to the end, while index 1 removes it and reinserts at 1 of the shortened
		// list. remove(Object) uses MetadataDef.equals, and a definition not already present is
		// still inserted.
		if (index >= defList.size() - 1) {
			defList.remove(metadataDef);
			defList.add(metadataDef);
		} else {
			defList.remove(metadataDef);
			defList.add(index, metadataDef);
		}
		metadataDefs = defList.toArray(new MetadataDef[ 0 ]);
		fireMetadataDefChanged(metadataDef);
	}

	/**
	 * メタデータ定義のインデックスを取得します。
	 *
	 * @param metadataDef メタデータ定義。
	 * @return メタデータ定義が見つかった場合はインデックス を返します。存在しない場合は -1 を返します。
	 */
	public int metadataDefIndexOf(MetadataDef metadataDef) {
		if (metadataDef == null) throw new IllegalArgumentException();
		ArrayList<MetadataDef> defList = createMetadataDefList();
		for (int i = 0; i < defList.size(); i++) {
			MetadataDef targetDef = defList.get(i);
			// Returns the first position whose name, width and visibility all match.
			if (equalsMetadataDef(targetDef, metadataDef)) {
				return i;
			}
		}
		return -1;
	}

	public HandleColor getTopicHandleColor() {
		return topicHandleColor;
	}

	public void setTopicHandleColor(HandleColor topicHandleColor) {
		if (topicHandleColor == null) throw new IllegalArgumentException();
		// No comparison with the current color is made, so each call notifies listeners.
		this.topicHandleColor = topicHandleColor;
		fireStyleUpdated(DocumentStyleListener.PROP_TOPIC_HANDLE_COLOR);
	}

	public HandleColor getTextHandleColor() {
		return textHandleColor;
	}

	public void setTextHandleColor(HandleColor textHandleColor) {
		if (textHandleColor == null) throw new IllegalArgumentException();
		this.textHandleColor = textHandleColor;
		fireStyleUpdated(DocumentStyleListener.PROP_TEXT_HANDLE_COLOR);
	}

	public TreeNode getDefaultStyle() {
		return defaultStyle;
	}

	/**
	 * デフォルトノードを設定します。このデフォルトノードはファイルに保存されません。
	 * 新規ノード作成時に利用されるノードです。
	 *
	 * @param defaultStyle デフォルトノード。
	 */
	public void setDefaultStyle(TreeNode defaultStyle) {
		// No listener is notified, since this node is not part of the saved style.
		this.defaultStyle = defaultStyle;
	}

	/**
	 * チェックボックスが表示されているかどうかを返します。
	 */
	public boolean isCheckBoxVisible() {
		return checkBoxVisible;
	}

	/**
	 * チェックボックスの表示非表示を指定します。
	 *
	 * @param checkBoxVisible チェックボックスが表示されている場合は true 。
	 */
	public void setCheckBoxVisible(boolean checkBoxVisible) {
		if (this.checkBoxVisible == checkBoxVisible) return;
		this.checkBoxVisible = checkBoxVisible;
		fireStyleUpdated(DocumentStyleListener.PROP_CHECKBOX_VISIBLE);
	}

	public String getHandleStyleClassname() {
		return handleStyleClassname;
	}

	/**
	 * ハンドル生成クラスをクラス名で指定します。
	 *
	 * @param handleStyleFactoryClassname ハンドル生成クラスのクラス名。
	 */
	public void setHandleStyleClassname(
		String handleStyleFactoryClassname) {
		// Null-safe comparison: null to null and "A" to "A" return without an event, while "A" to
		// null or null to "A" fires one.
		if (handleStyleFactoryClassname == null && handleStyleClassname == null) return;
		if (handleStyleFactoryClassname != null && handleStyleFactoryClassname.equals(handleStyleClassname)) return;
		this.handleStyleClassname = handleStyleFactoryClassname;
		fireStyleUpdated(DocumentStyleListener.PROP_HANDLE_STYLE_CLASSNAME);
	}

	/**
	 * 階層線が表示されているかどうかを取得します。
	 */
	public boolean isLevelLineVisible() {
		return levelLineVisible;
	}

	/**
	 * 階層線を表示するかどうかを指定します。
	 *
	 * @param levelLineVisible 階層線を表示する場合は true 。
	 */
	public void setLevelLineVisible(boolean levelLineVisible) {
		if (this.levelLineVisible == levelLineVisible) return;
		this.levelLineVisible = levelLineVisible;
		fireStyleUpdated(DocumentStyleListener.PROP_LEVEL_LINE_VISIBLE);
	}

	/**
	 * ホイストラインの表示場所を取得します。
	 * @return
	 * ホイストラインの格納された配列を返します。
	 * null の場合はホイストラインがないことを意味します。
	 */
	public int[] getHoistedLines() {
		return hoistedLines;
	}

	/**
	 * ホイストラインの表示場所を設定します。設定されないホイストラインは削除されます。
	 * @param hoistedLines ホイストライン配列。配列の一つ一つの値がホイストライン番号を表します。
	 * 指定しない場合は null です。
	 */
	public void setHoistedLines(int[] hoistedLines) {
		boolean dirty = false;
		// Dirty when exactly one side is null, the lengths differ, or any position differs: [1,3]
		// to [1,4] fires an event.
		if (hoistedLines != null || this.hoistedLines != null) {
			if (hoistedLines == null || this.hoistedLines == null) {
				dirty = true;
			} else {
				if (hoistedLines.length == this.hoistedLines.length) {
					for (int i = 0; i < hoistedLines.length; i++) {
						if (hoistedLines[ i ] != this.hoistedLines[ i ]) {
							dirty = true;
							break;
						}
					}
				} else {
					dirty = true;
				}
			}
		}		
		// The new reference is stored even when not dirty, so an equal but different array
		// replaces the old one without an event.
		this.hoistedLines = hoistedLines;
		if (dirty) {
			fireStyleUpdated(DocumentStyleListener.PROP_WHISTED_LINE);
		}
	}

	/**
	 * スタイル情報よりスタイルを取得します。
	 *
	 * @param level ノードの階層。
	 * @return スタイルを返します。
	 */
	protected NodeStyle getNodeStyle(int level) {
		List<NodeStyle> nodeStyles = getNodeStyles();
		// Levels past the end reuse the last style; an empty list or a negative level throws
		// IndexOutOfBoundsException.
		if (level >= nodeStyles.size()) {
			return nodeStyles.get(nodeStyles.size() - 1);
		} else {
			return nodeStyles.get(level);
		}
	}

	/**
	 * スタイルが更新されたことを通知します。
	 *
	 * @param prop プロパティ。DocumentStyleListener で定義されています。
	 */
	protected void fireStyleUpdated(int prop) {
		// Walks the live list by index, unlike the metadata notifications, so a listener added
		// during dispatch is also called in this pass.
		for (int i = 0; i < listeners.size(); i++) {
			DocumentStyleListener l = listeners.get(i);
			l.styleUpdated(this, prop);
		}
	}

	/**
	 * メタデータ定義が追加されたことを通知します。
	 *
	 * @param def メタデータ定義。
	 */
	protected void fireMetadataDefAdded(MetadataDef def) {
		if (def == null) throw new IllegalArgumentException();
		// Notifies from a snapshot, so listeners added or removed during a callback do not change
		// who is called in this pass.
		DocumentStyleListener[] l = listeners.toArray(new DocumentStyleListener[ 0 ]);
		for (int i = 0; i < l.length; i++) {
			l[ i ].metadataDefAdded(this, def);
		}
	}

	/**
	 * メタデータ定義が削除されたことを通知します。
	 *
	 * @param def メタデータ定義。
	 */
	protected void fireMetadataDefRemoved(MetadataDef def) {
		if (def == null) throw new IllegalArgumentException();
		DocumentStyleListener[] l = listeners.toArray(new DocumentStyleListener[ 0 ]);
		for (int i = 0; i < l.length; i++) {
			l[ i ].metadataDefRemoved(this, def);
		}
	}

	/**
	 * メタデータ定義が変更されたことを通知します。
	 *
	 * @param def メタデータ定義。
	 */
	protected void fireMetadataDefChanged(MetadataDef def) {
		if (def == null) throw new IllegalArgumentException();
		DocumentStyleListener[] l = listeners.toArray(new DocumentStyleListener[ 0 ]);
		for (int i = 0; i < l.length; i++) {
			l[ i ].metadataDefChanged(this, def);
		}
	}

	/**
	 * メタデータ定義が変更されたことを通知します。
	 */
	protected void fireMetadataDefsUpdated() {
		DocumentStyleListener[] l = listeners.toArray(new DocumentStyleListener[ 0 ]);
		for (int i = 0; i < l.length; i++) {
			l[ i ].metadataDefsUpdated(this);
		}
	}

	private List<NodeStyle> createDefaultNodeStyles() {
		ArrayList<NodeStyle> nodeStyles = new ArrayList<NodeStyle>();
		// ルートノードはちょっとでかいフォントで。
		NodeStyle rootNodeStyle = new NodeStyle();
		// Only the root level gets a larger font; the other nine use NodeStyle's defaults, and
		// deeper levels reuse the last of them.
		rootNodeStyle.setFontSize(18);
		nodeStyles.add(rootNodeStyle);
		// あとは初期値で適当。10個ぐらい用意しとく。
		for (int i = 0; i < 9; i++) {
			NodeStyle nodeStyle = new NodeStyle();
			nodeStyles.add(nodeStyle);
		}
		return nodeStyles;
	}

	private ArrayList<MetadataDef> createMetadataDefList() {
		// Builds a mutable copy so edits create a new array instead of resizing the existing one.
		ArrayList<MetadataDef> ret = new ArrayList<MetadataDef>();
		for (int i = 0; i < metadataDefs.length; i++) {
			ret.add(metadataDefs[ i ]);
		}
		return ret;
	}

	/**
	 * o1 と o2 が同等か否かを判定します。
	 *
	 * @param o1 オブジェクト１。
	 * @param o2 オブジェクト２。
	 * @return 同等の場合は true 。
	 */
	private boolean equals(Object o1, Object o2) {
		// null 同士は同等とみなす。
		if (o1 == null) {
			// Two nulls count as equal and one null as unequal, so names may be null without a
			// NullPointerException.
			if (o2 == null) return true;
			return false;
		}
		if (o2 == null) return false;
		return o1.equals(o2);
	}

	private boolean equalsMetadataDef(MetadataDef mt1, MetadataDef mt2) {
		if (mt1 == null || mt2 == null) throw new IllegalArgumentException();
		// Definitions are matched only on name, width and visibility; any other fields of
		// MetadataDef are ignored.
		if (!equals(mt1.getName(), mt2.getName())) {
			return false;
		}
		if (mt1.getWidth() != mt2.getWidth()) {
			return false;
		}
		if (mt1.isVisible() != mt2.isVisible()) {
			return false;
		}
		return true;
	}

}
