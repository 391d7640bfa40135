/*
 * Draws a horizontal strip with one arrow-shaped tab per tree depth and, from the right edge of
 * the content area onward, one header per visible metadata column, plus buttons to add a column
 * and to show or hide all columns. All geometry is recomputed on each call from the panel's model
 * style, the component size and horizontalOffset, so painting, hit tests and resize grips always
 * agree. The owning panel must be set with setPanel before the marker is painted or updated, since
 * those paths read the model through it. Drags are held in ResizeInfo and MoveInfo, which override
 * stored widths or highlight a target until reset, and listeners are told of each step. Finished
 * edits reach the model either as op objects run through the frame's context or as direct style
 * updates.
 */
package jp.drarelor.treeeditor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.op.AddMetadataDefOp;
import jp.drarelor.treeeditor.op.ChangeMetadataDefOp;
import jp.drarelor.treeeditor.op.MoveMetadataDefOp;
import jp.drarelor.treeeditor.op.RemoveMetadataDefOp;

/**
 * レベルマーカー
 *
 */
public class LevelMarker extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed strip height in pixels; it is both the preferred height and the height of every level
     * tab, so each tab's arrow tip reaches HEIGHT / 2 = 8 pixels past its rectangle.
     */
    private static final int HEIGHT = 16;

    /**
     * Width shared by the add, show-all and hide-all buttons; the add button sits flush with the
     * right edge and the show-all button one such width further left.
     */
    private static final int BUTTON_ADD_WIDTH = 16;  // マージン込み
    /**
     * Full width of a resize grip, centred on a boundary so that 4 pixels lie on each side; column
     * bodies are inset by the same half width, so grips and bodies never overlap.
     */
    private static final int RESIZE_BAR_WIDTH = 4 * 2;  // カラムのリサイズバー
    /**
     * Lower clamp for both drag resizing and the width dialog; a drag that would give 30 - 40 =
     * -10 pixels yields 16 instead.
     */
    private static final int COLUMN_MINIMUM_WIDTH = 16;
    /**
     * Upper clamp applied only to a width typed into the dialog; drag resizing has no upper bound.
     */
    private static final int COLUMN_MAXIMUM_WIDTH = 10000;

    /**
     * Left inset of text inside a tab or column header; level labels add half the height on top of
     * this.
     */
    private static final int TEXT_H_MARGIN = 6;
    /**
     * Text baseline is drawn this far above the bottom edge of the shape.
     */
    private static final int TEXT_V_MARGIN = 3;

    /**
     * Fill for the whole strip; the base colour arrays below hold either two entries, painted as a
     * vertical gradient, or one entry, painted flat, and the painting code branches on that
     * length.
     */
    private static final Color COLOR_BASE = new Color(80, 80, 80);  // 背景

    // 非焦点
    private static final Color[] COLOR_DEFAULT_BASE = new Color[]{
            new Color(208, 208, 208),
            new Color(255, 255, 255),
        };
    private static final Color COLOR_DEFAULT_BORDER = new Color(128, 128, 128);
    private static final Color COLOR_DEFAULT_SHADOW = new Color(96, 96, 96);
    private static final Color COLOR_DEFAULT_TEXT = new Color(32, 32, 32);

    // 選択
    private static final Color[] COLOR_FOCUSED_BASE = new Color[]{
            new Color(255, 224, 128),
            new Color(255, 255, 255),
        };
    private static final Color COLOR_FOCUSED_BORDER = new Color(128, 96, 64);
    private static final Color COLOR_FOCUSED_SHADOW = new Color(96, 64, 32);
    private static final Color COLOR_FOCUSED_TEXT = new Color(64, 64, 16);

    // 非展開
    private static final Color[] COLOR_CLOSED_BASE = new Color[]{
            new Color(165, 165, 165),
        };
    private static final Color COLOR_CLOSED_BORDER = new Color(144, 144, 144);
    private static final Color COLOR_CLOSED_TEXT = new Color(128, 128, 128);

    /**
     * Owning editor; nearly every method reads the model, style or focused node from it, so it
     * must be set before the marker is painted or updated.
     */
    protected ITreeEditorPanel panel = null;

    /**
     * Listeners notified of each resize and move step; the add and remove methods refuse null, so
     * the list never holds null.
     */
    private ArrayList<LevelMarkerListener> listeners;  // レベルマーカーのリスナー

    /**
     * Number of tabs painted and the depth that fixes the preferred width; it starts at 1 so a
     * fresh marker paints one tab.
     */
    private int maxLevel = 1;  // 設定された最大階層
    /**
     * Tabs whose zero-based index is at or above this value are painted in the closed colours and
     * without a shadow.
     */
    private int maxExpandedLevel = 1;  // 展開されている最大階層
    /**
     * Compared with each painted tab index to choose the focused colours.
     */
    private int currentLevel = -1;  // 選択レベル(未選択は-1)
    /**
     * Kept alongside currentLevel so that moving focus to another node on the same level still
     * counts as a change in updateFocus.
     */
    private TreeNode currentFocusedNode = null;  // 選択ノード

    /**
     * Hover flags only affect painting; each setter repaints only when its flag actually changes.
     */
    private boolean overAddButton = false;  // マウスオーバー状態(カラム追加ボタン)
    private boolean overVisibleAllButton = false;  // マウスオーバー状態(本文以外をすべて表示ボタン)
    private boolean overInvisibleAllButton = false;  // マウスオーバー状態(すべてのカラムを非表示ボタン)

    /**
     * Non-null only while a width drag is in progress; while set, its width replaces the stored
     * width of its target in every layout method, and targetIndex -1 stands for the content area.
     */
    private ResizeInfo resizeInfo = null;  // カラムのリサイズ情報
    /**
     * Non-null while a column is being dragged to a new place; the column at its destIndex is
     * painted highlighted.
     */
    private MoveInfo moveInfo = null;  // カラムの移動情報

    /**
     * Subtracted from the x of every level tab and of every scrolled column rectangle, so the
     * strip moves in step with the editor's horizontal scroll.
     */
    private int horizontalOffset = 0;  // 水平スクロールオフセット

    // ボタン用画像
    private Image imageAdd = null;
    /**
     * Loaded and awaited in initStyles, so their sizes are known when the buttons centre them.
     */
    private Image imageVisibleAll = null;
    private Image imageInvisibleAll = null;

    /**
     * 英字のスタイル名(A, B,..., Z, AA, AB...)を返します。
     * @param index  インデックス
     * @return スタイル名
     */
    private static String getDefaultStyleName(int index) {
        // Letters A to Z give 26 digits in a bijective base-26 numbering: 0 gives A, 25 gives Z,
        // and 26 gives (26 / 26 - 1 = 0) A followed by 26 % 26 = 0 A, that is AA; 27 gives AB.
        final int ALPHA_SIZE = ('Z' - 'A') + 1;
        if (ALPHA_SIZE > index) {
            char ch = (char)('A' + index);
            return String.valueOf(ch);
        }
        // Subtracting one from the quotient makes two-letter names start at AA rather than BA; 701
        // gives ZZ and 702 gives AAA.
        return getDefaultStyleName((index / ALPHA_SIZE) - 1) + getDefaultStyleName(index % ALPHA_SIZE);
    }

    /**
     * レベルマーカーを生成するコンストラクタです。
     *
     * @throws InterruptedException
     *             リソースのロード中に割り込まれた場合
     */
    public LevelMarker() throws InterruptedException {
        listeners = new ArrayList<LevelMarkerListener>();

        // Placeholder width until updateModel derives one from the tree depth; the height is
        // fixed.
        setPreferredSize(new Dimension(32, HEIGHT));

        // Blocks until the icon images have loaded, which is why the constructor can throw
        // InterruptedException.
        initStyles();
    }

    /**
     * このパネルにレイアウト変更のリスナーを追加します。
     * @param l  リスナー
     */
    public void addLevelMarkerListener(LevelMarkerListener l) {
        // Null is refused so the notification loops need no null checks.
        if (l == null) {
            throw new IllegalArgumentException();
        }
        listeners.add(l);
    }

    /**
     * このパネルからレイアウト変更のリスナーを削除します。
     * @param l  リスナー
     */
    public void removeLevelMarkerListener(LevelMarkerListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        // Removes one occurrence; removing a listener that was never added leaves the list
        // unchanged.
        listeners.remove(l);
    }

    /**
     * ツリーエディタパネルを設定します。
     *
     * @param panel  ツリーエディタパネル
     */
    public void setPanel(ITreeEditorPanel panel) {
        this.panel = panel;
    }

    /**
     * ツリーエディタパネルを取得します。
     *
     * @return ツリーエディタパネル
     */
    public ITreeEditorPanel getPanel() {
        return panel;
    }

    /**
     * 展開されている最大階層と最大階層を更新します。
     */
    public void updateModel() {
        // Both depths are recomputed from the root; the value from the call with false is stored
        // as the expanded depth and the value from the call with true as the full depth.
        TreeNode rootNode = panel.getModel().getRootNode();

        int newMaxExpandedLevel = TreeNodeUtil.getMaxLevel(rootNode, false);
        int newMaxLevel = TreeNodeUtil.getMaxLevel(rootNode, true);

        // Nothing is laid out or repainted when neither depth changed.
        if (newMaxLevel == maxLevel && maxExpandedLevel == newMaxExpandedLevel) {
            return;  // 変更なし
        }

        maxLevel = newMaxLevel;  // 階層の最大値を更新
        maxExpandedLevel = newMaxExpandedLevel;

        // The x of the tab one past the deepest equals the right edge of the deepest tab's
        // rectangle, so it serves as the preferred width; it includes the current
        // horizontalOffset, and the deepest tab's arrow tip reaches 8 pixels beyond it.
        Rectangle rect = getLevelRect(maxLevel);
        setPreferredSize(new Dimension(rect.x, rect.height));
        // Invalidating lets the parent layout pick up the new preferred size.
        invalidate();
        repaint();
    }

    /**
     * 展開されている最大階層を更新します。
     */
    public void updateExpand() {
        TreeNode rootNode = panel.getModel().getRootNode();

        // Unlike updateModel, only the expanded depth is rechecked and the preferred size is left
        // alone, because the width depends on the full depth only.
        int newMaxExpandedLevel = TreeNodeUtil.getMaxLevel(rootNode, false);

        if (maxExpandedLevel == newMaxExpandedLevel) {
            return;  // 変更なし
        }

        maxExpandedLevel = newMaxExpandedLevel;

        repaint();
    }

    /**
     * フォーカスを更新します。
     */
    public void updateFocus() {
        TreeNode focusedNode = panel.getFocusedNode();

        int focusedLevel = -1;
        if (focusedNode != null) {
            // The focused node's level is found through the model; with no focused node the level
            // stays -1 and no tab is painted as focused.
            focusedLevel = TreeNodeUtil.getLevel(panel.getModel(), focusedNode);
        }
        if (currentLevel == focusedLevel && currentFocusedNode == focusedNode) {
            return;  // 変更なし
        }

        currentLevel = focusedLevel;
        currentFocusedNode = focusedNode;
        repaint();
    }

    /**
     * 属性が変更されたことを通知します。
     */
    public void updateMetadataDefs() {
        // Column geometry is read from the style on every paint, so a repaint is all a definition
        // change needs.
        repaint();
    }

    /**
     * 表示されているカラムの合計幅を返します。
     *
     * @return カラムの合計幅
     */
    public int getColumnsWidth() {
        TreeEditorModel model = panel.getModel();
        // Before a model exists the total is 0, so callers can run layout early.
        if (model == null) {
            return 0;  // モデルが未設定
        }
        DocumentStyle style = model.getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        int width = 0;
        for (int i = 0; i < defs.length; i++) {
            MetadataDef def = defs[i];
            if (def.isVisible()) {
                int dwidth = def.getWidth();
                // An in-progress drag width replaces the stored one, so the total follows the
                // drag; stored widths 80 and 60 with the second dragged to 100 give 180.
                if (resizeInfo != null && resizeInfo.targetIndex == i) {
                    dwidth = resizeInfo.resizedWidth;
                }
                width += dwidth;
            }
        }
        return width;
    }

    /**
     * 本文配置領域の幅を返します。
     *
     * @return 本文配置領域の幅
     */
    public int getContentWidth() {
        // During any drag the content width is frozen at the value captured when the drag began,
        // so column headers stay anchored while widths change.
        if (resizeInfo != null) {
            return resizeInfo.lastContentWidth;
        }
        return panel.getContentWidth();
    }

    /**
     * エディタの最低幅(本文配置領域＋カラムの合計幅)を返します。
     *
     * @param parentSize  エディタの親コンテナの領域
     *
     * @return エディタの最低幅
     */
    public int getMinimumEditorWidth(Dimension parentSize) {
        // Result is the content width, at least the stored node content width, plus the width of
        // every visible column.
        if (parentSize == null) {
            throw new IllegalArgumentException();
        }
        TreeEditorModel model = panel.getModel();
        if (model == null) {
            // Without a model the editor simply fills its parent.
            return parentSize.width;  // モデルが未設定
        }
        DocumentStyle style = model.getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        int contentWidth = style.getNodeContentWidth();
        if (defs.length == 0) {
            // With no column definitions the editor fills its parent but is never narrower than
            // 300 pixels.
            return Math.max(parentSize.width, 300);  // カラムなし
        }

        int columnsWidth = 0;
        int visibleColumnsWidth = 0;

        // すべてのカラムの合計幅の計算
        int index = 0;  // visibleColumnのインデックス
        // index counts shown columns only, so getVisibleColumns is compared against a position
        // among visible columns; hidden columns give a null rectangle and are skipped entirely.
        for (int i = 0; i < defs.length; i++) {
            Rectangle rc = getColumnRectangle(i);
            if (rc != null) {
                int w = rc.width;
                columnsWidth += w;
                if (index < style.getVisibleColumns()) {
                    visibleColumnsWidth += w;
                }
                index++;
            }
        }

        int prefContentWidth = 0;
        // While a drag is active the frozen content width is used, so the layout follows the drag
        // state rather than the parent size.
        if (resizeInfo != null) {
            prefContentWidth = resizeInfo.lastContentWidth;  // 本文の幅のリサイズ結果に従う
        } else {
            // A negative visible-column count means every column has to fit inside the parent;
            // otherwise only the first getVisibleColumns() shown columns do. Example: parent 800,
            // shown widths 100 and 150, count 1: content gets 800 - 100 = 700 and the result is
            // max(stored, 700) + 250.
            if (style.getVisibleColumns() < 0) {
                // 最右カラムまで
                prefContentWidth = parentSize.width - columnsWidth;
            } else {

                // 表示指定範囲のカラム合計幅まで
                prefContentWidth = parentSize.width - visibleColumnsWidth;
            }
        }

        contentWidth = Math.max(contentWidth, prefContentWidth);

        // All visible column widths are added, so columns past the visible count make the editor
        // wider than its parent.
        return contentWidth + columnsWidth;
    }

    /**
     * 水平オフセットを返します。
     *
     * @return 水平オフセット
     */
    public int getHorizontalOffset() {
        return horizontalOffset;
    }

    /**
     * 水平オフセットを設定します。
     *
     * @param horizontalOffset  水平オフセット
     */
    public void setHorizontalOffset(int horizontalOffset) {
        // Every shape subtracts this offset when it is built, so a change needs only a repaint.
        if (this.horizontalOffset == horizontalOffset) {
            return;  // 変更なし
        }
        this.horizontalOffset = horizontalOffset;
        repaint();
    }

    /**
     * 指定したカラムの矩形(水平オフセット加算なし)を返します。
     * 隠し扱いのカラムを指定すると null が返ります。
     *
     * @param index  カラムのインデックス
     *
     * @return カラムの矩形
     */
    public Rectangle getColumnRectangle(int index) {
        // Public form without horizontalOffset, as used by the width and scroll calculations.
        return getColumnRectangle(index, false);
    }

    /**
     * 指定したカラムのリサイズバーの矩形を返します。全部で(カラム数 + 1)あります。
     *
     * @param index  インデックス
     * @param calcOffset
     *            水平オフセットを加算する場合 true
     *
     * @return リサイズバーの矩形
     */
    public Rectangle getColumnResizeBar(int index, boolean calcOffset) {
        // Grip 0 belongs to the right edge of the content area and grip k to the right edge of
        // column k - 1, giving getMetadataDefs().length + 1 grips in the numbering that
        // setResizeInfo expects.
        if (index == 0) {
            // 本文の右端のリサイズバー
            Dimension sz = getSize();
            int contentWidth = getContentWidth();
            // Centred on the boundary: with a content width of 300 the grip spans x 296 to 304
            // over the full height.
            Rectangle rc = new Rectangle(contentWidth - (RESIZE_BAR_WIDTH / 2), 0, RESIZE_BAR_WIDTH, sz.height);
            if (!calcOffset) {
                return rc;
            } else {
                return new Rectangle(rc.x - horizontalOffset, rc.y, rc.width, rc.height);
            }
        }
        // A hidden preceding column has no grip, so findColumnResizeBar skips it.
        Rectangle rc = getColumnRectangle((index - 1), calcOffset);  // 直前のカラムに付帯
        if (rc == null) {
            return null;  // カラムの領域が隠し扱い
        }
        return new Rectangle(rc.x + rc.width - (RESIZE_BAR_WIDTH / 2), rc.y, RESIZE_BAR_WIDTH, rc.height);
    }

    /**
     * カラムのリサイズ処理を行います。
     *
     * @param targetIndex  対象のインデックス
     * @param beginPoint  開始ポイント
     * @param endPoint  終了ポイント
     *
     * @return リサイズ結果の幅
     */
    public int setResizeInfo(int targetIndex, Point beginPoint, Point endPoint, boolean notify) {
        if (beginPoint == null || endPoint == null) {
            throw new IllegalArgumentException();
        }

        // Grip 0 resizes the content area; any other grip number is shifted down by one to the
        // column it follows, matching getColumnResizeBar.
        if (targetIndex == 0) {
            return setContentResizeInfo(beginPoint, endPoint, notify);  // 本文の幅のリサイズ
        } else {
            targetIndex--;
            return setColumnResizeInfo(targetIndex, beginPoint, endPoint, notify);  // カラムのリサイズ
        }
    }

    /**
     * カラムのリサイズ処理を初期化します。
     */
    public void resetResizeInfo(boolean notify) {
        if (resizeInfo == null) {
            return;  // リサイズしていない
        }
        // With the drag state cleared, every layout method falls back to stored widths and the
        // panel's live content width.
        resizeInfo = null;

        // Listeners are told only when notify is true; the repaint happens either way.
        if (notify) notifyColumnResizing();
        repaint();
    }

    /**
     * カラムリサイズの対象のカラムもしくはノードがスクロール領域に入るようスクロールします。
     */
    public void scrollToResizingColumn() {
        if (resizeInfo == null) {
            return;  // リサイズしていない
        }
        int index = resizeInfo.targetIndex;  // リサイズ対象のインデックス
        // Index -1 is the content area, spanning x 0 to its dragged width; a column uses its
        // rectangle without horizontalOffset.
        Rectangle rc = (index < 0) ? new Rectangle(0, 0, resizeInfo.resizedWidth, getHeight())  // 本文の矩形
                : getColumnRectangle(index, false);  // カラムの矩形
        // A hidden target column has no rectangle, so nothing is scrolled.
        if (rc == null) {
            return;
        }

        int scrollY = 0;
        int scrollH = rc.height;

        // Vertically the focused node's panel is kept in view; without a focused node the band
        // from y 0 with the strip height is used.
        TreeNode node = panel.getFocusedNode();  // フォーカスを持つノード
        if (node != null) {
            ITreeNodePanel nodePanel = panel.getPanel(node);
            scrollY = nodePanel.getY();
            scrollH = nodePanel.getHeight();
        }

        // スクロールを実行
        panel.scrollRectToVisible(new Rectangle(new Point(rc.x, scrollY), new Dimension(rc.width, scrollH)));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Drop shadow offset in pixels to the right of each expanded tab.
        final int SHADOW_WIDTH = 3;

        g.setColor(COLOR_BASE);  // 背景
        Dimension markerSize = getSize();
        g.fillRect(0, 0, markerSize.width, markerSize.height);

        // Tabs are painted from deepest to shallowest so each shallower tab, whose arrow tip
        // reaches into the next level's area, is drawn over its deeper neighbour.
        for (int i = (maxLevel - 1); i >= 0; i--) {

            // Only expanded levels get a shadow.
            if (i < maxExpandedLevel) {
                if (i == currentLevel) {
                    g.setColor(COLOR_FOCUSED_SHADOW);
                } else {
                    g.setColor(COLOR_DEFAULT_SHADOW);
                }

                // 透過
                Composite oldComposite = ((Graphics2D)g).getComposite();
                ((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));

                // The shadow is the same pentagon shifted 3 pixels right and filled at 40 percent
                // opacity; the saved composite is restored afterwards so the tab itself is opaque.
                Polygon shadowBase = getLevelPolygon(i);
                shadowBase.translate(SHADOW_WIDTH, 0);
                g.fillPolygon(shadowBase);

                ((Graphics2D)g).setComposite(oldComposite);
            }

            Polygon base;
            base = getLevelPolygon(i);

            Color[] bgColors = null;
            // State precedence is closed, then focused, then default; the same order is repeated
            // below for the border and the text.
            if (i >= maxExpandedLevel) {
                bgColors = COLOR_CLOSED_BASE;  // 非表示は単色のみ
            } else {
                if (i == currentLevel) {
                    bgColors = COLOR_FOCUSED_BASE;

                } else {
                    bgColors = COLOR_DEFAULT_BASE;
                }
            }
            // A two-colour array becomes a vertical gradient from the first colour at the top to
            // the second at the strip's bottom.
            if (bgColors.length == 1) {
                g.setColor(bgColors[0]);
            } else {
                GradientPaint gp = new GradientPaint(0, 0, bgColors[0], 0, markerSize.height, bgColors[1]);
                ((Graphics2D)g).setPaint(gp);
            }
            g.fillPolygon(base);

            ((Graphics2D)g).setPaint(null);

            if (i >= maxExpandedLevel) {
                g.setColor(COLOR_CLOSED_BORDER);
            } else {
                if (i == currentLevel) {
                    g.setColor(COLOR_FOCUSED_BORDER);
                } else {
                    g.setColor(COLOR_DEFAULT_BORDER);
                }
            }
            g.drawPolygon(base);

            Rectangle rect = getLevelRect(i);

            if (i >= maxExpandedLevel) {
                g.setColor(COLOR_CLOSED_TEXT);
            } else {
                if (i == currentLevel) {
                    g.setColor(COLOR_FOCUSED_TEXT);
                } else {
                    g.setColor(COLOR_DEFAULT_TEXT);
                }
            }
            // Labels are one-based, so tab index 0 shows 1; the x adds half the height, 8 pixels,
            // to the text margin.
            g.drawString(String.valueOf(i +1), rect.x + TEXT_H_MARGIN + (rect.height / 2), rect.y + rect.height - TEXT_V_MARGIN);
        }

        // カラムを描画
        paintColumns(g);
    }


    /**
     * 対象の階層の矩形を返します。
     *
     * @param level  対象の階層(0が階層1)
     *
     * @return 対象の階層の矩形
     */
    private Rectangle getLevelRect(int level) {
        // Level 0 covers the 24 pixel label plus the 3 pixel gap plus the first indent, and each
        // deeper level n spans from indent n to indent n + 1 shifted 27 pixels right; if the first
        // three indents were 20, 40 and 60, levels 0, 1 and 2 would cover x 0 to 47, 47 to 67 and
        // 67 to 87.
        final int H_GAP = 3;
        final int LABEL_SIZE = 24;

        DocumentStyle style = panel.getModel().getStyle();

        // 階層0は文書の先頭に表示位置を合わせる
        if (level == 0) {
            return new Rectangle(0 - horizontalOffset, 0, LABEL_SIZE + H_GAP + style.getIndentSize(1), HEIGHT);
        }

        // 文書のノードのインデントに合わせてレベルの矩形を作成する
        int leftX  = style.getIndentSize(level);
        int rightX = style.getIndentSize(level + 1);

        // The width is the difference of consecutive indents, so neighbouring tabs share an edge
        // with no gap.
        return new Rectangle((LABEL_SIZE + H_GAP) + leftX - horizontalOffset, 0, rightX - leftX, HEIGHT);
    }

    /**
     * 対象のレベルのポリゴンを返します。
     *
     * @param level  対象階層(0が階層1)
     *
     * @return 対象のレベルのポリゴン
     */
    private Polygon getLevelPolygon(int level) {
        Rectangle rect = getLevelRect(level);

        // The tip sits half the height past the right edge at mid-height: a rectangle at x 47 with
        // width 20 gives the points (47,0), (67,0), (75,8), (67,16) and (47,16).
        final int corner = rect.height / 2;

        Polygon base = new Polygon();
        base.addPoint(rect.x, rect.y);
        base.addPoint(rect.x + rect.width, rect.y);
        base.addPoint(rect.x + rect.width + corner, rect.y + corner);
        base.addPoint(rect.x + rect.width, rect.y + rect.height);
        base.addPoint(rect.x, rect.y + rect.height);

        return base;
    }

    /**
     * 指定した座標のシェイプのレベルを返します。
     * 表示領域外の座標を指定した場合や無効な領域の座標を指定した場合の戻り値は-1です。
     *
     * @param point  検索するポイント
     *
     * @return  ポイントのレベル(0が階層1)
     */
    protected Integer getLevel(Point point) {
        // Shallower levels are tested first, so a point inside one tab's tip, which overlaps the
        // next tab, resolves to the shallower level; with no hit the result is null.
        for (int i = 0; i < maxLevel; i++) {
            Polygon base = getLevelPolygon(i);
            if (base.contains(point)) {
                return i;
            }
        }
        return null;
    }

    /**
     * スタイルを初期化します。
     *
     * @throws InterruptedException
     *            リソースのロード中に割り込まれた場合
     */
    private void initStyles() throws InterruptedException {
        final String fontName = "SansSerif";
        final Font font = new Font(fontName, Font.PLAIN, 12);

        setFont(font);

        // Icons are resolved through the class loader, each registered with its own MediaTracker
        // id; waitForAll blocks the constructing thread until all three finish loading or fail, so
        // their sizes are known at paint time.
        Toolkit tk = Toolkit.getDefaultToolkit();

        imageAdd = tk.getImage(LevelMarker.class.getClassLoader().getResource("jp/drarelor/tarp/desktop/icons/add.png"));
        imageVisibleAll = tk.getImage(LevelMarker.class.getClassLoader().getResource("jp/drarelor/tarp/desktop/icons/control_rewind.png"));
        imageInvisibleAll = tk.getImage(LevelMarker.class.getClassLoader().getResource("jp/drarelor/tarp/desktop/icons/control_fastforward.png"));

        MediaTracker mediaTracker = new MediaTracker(this);
        mediaTracker.addImage(imageAdd, 0);
        mediaTracker.addImage(imageVisibleAll, 1);
        mediaTracker.addImage(imageInvisibleAll, 2);
        mediaTracker.waitForAll();
    }

    /**
     * カラム追加ボタンの矩形を返します。
     *
     * @return カラム追加ボタンの矩形
     */
    protected Rectangle getAddButtonRectangle() {
        Dimension size = getSize();
        // Always flush with the right edge and full height, whatever the scroll offset.
        Rectangle rect = new Rectangle(size.width - BUTTON_ADD_WIDTH, 0, BUTTON_ADD_WIDTH, size.height);
        return rect;
    }

    /**
     * 本文以外をすべて表示ボタンの矩形を返します。
     *
     * @return 本文以外をすべて表示ボタンの矩形(属性がない場合、またはいずれかの属性が表示されていればnull)
     */
    protected Rectangle getVisibleAllButtonRectangle() {
        DocumentStyle style = panel.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        // Shown only when definitions exist and none is visible, just left of the add button;
        // since the hide-all button needs a visible column, the two are never present at the same
        // time.
        if (defs.length == 0) {
            return null;
        }
        for (int i = 0; i < defs.length; i++) {
            MetadataDef def = defs[i];
            if (def.isVisible()) {
                return null;
            }
        }
        Rectangle rc = getAddButtonRectangle();
        return new Rectangle(rc.x - BUTTON_ADD_WIDTH, rc.y, BUTTON_ADD_WIDTH, rc.height);
    }

    /**
     * すべてのカラムを非表示ボタンの矩形を返します。
     *
     * @return すべてのカラムを非表示ボタンの矩形(表示されている属性がなければnull)
     */
    protected Rectangle getInvisibleAllButtonRectangle() {
        DocumentStyle style = panel.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        for (int i = 0; i < defs.length; i++) {
            MetadataDef def = defs[i];
            if (def.isVisible()) {
                // Placed just left of the first visible column in scrolled coordinates, so it lies
                // over the right end of the content area and outside any column body.
                Rectangle rc = getColumnRectangle(i, true);
                return new Rectangle(rc.x - BUTTON_ADD_WIDTH, rc.y, BUTTON_ADD_WIDTH, rc.height);
            }
        }
        return null;
    }

    /**
     * カラム追加ボタンのマウスオーバー状態を設定します。
     *
     * @param over
     *            マウスオーバーの場合 true
     */
    protected void setOverAddButton(boolean over) {
        // Repaints only on a real change, since mouseMoved calls these setters on every pointer
        // movement.
        if (over == overAddButton) {
            return;
        }
        overAddButton = over;

        repaint();
    }

    /**
     * 本文以外をすべて表示ボタンのマウスオーバー状態を設定します。
     *
     * @param over
     *            マウスオーバーの場合 true
     */
    protected void setOverVisibleAllButton(boolean over) {
        if (over == overVisibleAllButton) {
            return;
        }
        overVisibleAllButton = over;

        repaint();
    }

    /**
     * すべてのカラムを非表示ボタンのマウスオーバー状態を設定します。
     *
     * @param over
     *            マウスオーバーの場合 true
     */
    protected void setOverInvisibleAllButton(boolean over) {
        if (over == overInvisibleAllButton) {
            return;
        }
        overInvisibleAllButton = over;

        repaint();
    }

    /**
     * 指定したカラムの矩形を返します。
     *
     * @param index
     *            インデックス
     * @param calcOffset
     *            水平オフセットを加算する場合は true
     *
     * @return カラムの矩形(隠し扱いのカラムはnull)
     */
    private Rectangle getColumnRectangle(int index, boolean calcOffset) {
        Dimension sz = getSize();
        DocumentStyle style = panel.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();

        // Columns start at the content width and hidden ones take no space: content 300 with
        // widths 50, 40 (hidden) and 60 gives x 300 for index 0, null for index 1 and x 350 with
        // width 60 for index 2.
        int offsx = getContentWidth();
        for (int i = 0; i < defs.length; i++) {
            MetadataDef def = defs[i];
            if (!def.isVisible()) {
                if (i == index) {
                    return null;  // 非表示カラムのため領域なし
                }
                continue;  // 非表示カラムは飛ばす
            }

            int width = def.getWidth();
            if (resizeInfo != null && resizeInfo.targetIndex == i) {
                width = resizeInfo.resizedWidth;  // リサイズ対象のカラムの幅
            }

            if (i == index) {
                if (calcOffset) {
                    // 水平オフセットを加算
                    return new Rectangle(offsx - horizontalOffset, 0, width, sz.height);
                }
                return new Rectangle(offsx, 0, width, sz.height);
            }
            offsx += width;
        }
        // Reached for an index below zero or past the last definition.
        throw new IllegalArgumentException();
    }

    /**
     * 本文の幅のリサイズ処理を設定します。リサイズ後の幅を返します。
     *
     * @param beginPoint  開始ポイント
     * @param endPoint  終了ポイント
     *
     * @return リサイズ結果の幅
     */
    private int setContentResizeInfo(Point beginPoint, Point endPoint, boolean notify) {
        if (beginPoint == null || endPoint == null) {
            throw new IllegalArgumentException();
        }

        int diffX = endPoint.x - beginPoint.x;  // 差分
        // The distance is measured from where the drag began and added to the panel's live content
        // width: width 400, begin x 100 and end x 60 give 360, while a drag to x -300 is clamped
        // to 16.
        int width = panel.getContentWidth() + diffX;
        if (width < COLUMN_MINIMUM_WIDTH) {
            width = COLUMN_MINIMUM_WIDTH;  // 最小値未満
        }

        // 変更なし
        final int INDEX = -1;
        // Repeated events with the same result neither notify nor repaint.
        if (resizeInfo != null && resizeInfo.targetIndex == INDEX && resizeInfo.resizedWidth == width) {
            return width;
        }

        // Passing the previous info keeps the content width captured at the first step of the
        // drag.
        ResizeInfo info = new ResizeInfo(INDEX, width, resizeInfo);
        resizeInfo = info;

        if (notify) notifyColumnResizing();
        repaint();

        return width;
    }

    /**
     * カラムのリサイズ処理を設定します。targetIndexの指すカラムのリサイズ後の幅を返します。
     *
     * @param targetIndex  対象のインデックス
     * @param beginPoint  開始ポイント
     * @param endPoint  終了ポイント
     *
     * @return リサイズ結果の幅
     */
    private int setColumnResizeInfo(int targetIndex, Point beginPoint, Point endPoint, boolean notify) {
        if (beginPoint == null || endPoint == null) {
            throw new IllegalArgumentException();
        }

        int diffX = endPoint.x - beginPoint.x;  // 差分

        DocumentStyle style = panel.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        // Stored width plus the whole drag distance: stored 80 dragged from x 200 to x 230 gives
        // 110; the stored definition itself is not changed here.
        int width = defs[targetIndex].getWidth() + diffX;
        if (width < COLUMN_MINIMUM_WIDTH) {
            width = COLUMN_MINIMUM_WIDTH;  // 最小値未満
        }

        // 変更なし
        if (resizeInfo != null && resizeInfo.targetIndex == targetIndex && resizeInfo.resizedWidth == width) {
            return width;
        }

        ResizeInfo info = new ResizeInfo(targetIndex, width, resizeInfo);
        resizeInfo = info;

        if (notify) notifyColumnResizing();
        repaint();

        return width;
    }

    /**
     * カラムのリサイズをリスナーに通知します。
     */
    private void notifyColumnResizing() {
        // Listeners are copied first so one can add or remove listeners inside its callback
        // without disturbing the loop.
        LevelMarkerListener[] l = listeners.toArray(new LevelMarkerListener[0]);  // 複製
        for (int i = 0; i < l.length; i++) {
            l[i].columnResizing(this);
        }
    }

    /**
     * カラムの移動処理を設定します。
     *
     * @param sourceIndex  MetaDataDefsの対象インデックス
     * @param destIndex  移動先のインデックス
     *
     * @return MoveInfo
     */
    protected MoveInfo setMoveInfo(int sourceIndex, int destIndex) {
        // Repeated events for the same source and destination return the existing info without
        // notifying or repainting.
        if (moveInfo != null && moveInfo.sourceIndex == sourceIndex && moveInfo.destIndex == destIndex) {
            return moveInfo;  // 移動なし
        }

        moveInfo = new MoveInfo(sourceIndex, destIndex);

        notifyColumnMoving(sourceIndex, destIndex);
        repaint();

        return moveInfo;
    }

    /**
     * カラムの移動処理を初期化します。
     */
    protected void resetMoveInfo() {
        if (moveInfo == null) {
            return;  // 対象なし
        }
        moveInfo = null;

        // The pair -1, -1 tells listeners that the move has ended.
        notifyColumnMoving(-1, -1);
        repaint();
    }

    /**
     * カラムの移動をリスナーに通知します。
     */
    private void notifyColumnMoving(int sourceIndex, int destIndex) {
        LevelMarkerListener[] l = listeners.toArray(new LevelMarkerListener[0]);  // 複製
        for (int i = 0; i < l.length; i++) {
            l[i].columnMoving(this, sourceIndex, destIndex);
        }
    }

    /**
     * カラムの本体領域の矩形を返します。
     *
     * @param index  カラムのインデックス
     *
     * @return カラムの本体領域の矩形(カラムが非表示の場合はnull)
     */
    private Rectangle getColumnBody(int index) {
        Rectangle rc = getColumnRectangle(index, true);
        if (rc == null) {
            return null;  // 非表示なのでなし
        }
        // Inset by half a grip on each side: a column at x 300 with width 50 has its body at x 304
        // with width 42, leaving 296 to 304 and 346 to 354 to the grips.
        return new Rectangle(rc.x + RESIZE_BAR_WIDTH / 2, rc.y, rc.width - RESIZE_BAR_WIDTH, rc.height);
    }

    /**
     * 指定した座標に該当するカラムのインデックスを返します。
     *
     * @param point  検索するポイント
     *
     * @return インデックス
     */
    protected int findColumnBody(Point point) {
        if (point == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle style = panel.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        // Returns the definition index for a point in scrolled coordinates; hidden columns are
        // skipped before getColumnBody is called, because it would return null for them.
        for (int i = 0; i < defs.length; i++) {
            if (!defs[i].isVisible()) {
                continue;  // 非表示
            }
            if (getColumnBody(i).contains(point)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 指定した座標からカラムのリサイズバーを検索します。
     *
     * @param point  検索するポイント
     *
     * @return カラムのインデックス
     */
    protected int findColumnResizeBar(Point point) {
        if (point == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle style = panel.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        // Tests length + 1 grips, skipping the null ones of hidden columns; the result is a grip
        // number, not a definition index.
        for (int i = 0; i < defs.length + 1; i++) {
            Rectangle rc = getColumnResizeBar(i, true);  // rc can be null
            if (rc != null && rc.contains(point)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * カラムを描画します。
     *
     * @param g  描画グラフィックコンテキスト
     */
    private void paintColumns(Graphics g) {
        if (g  == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle style = panel.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        Dimension markerSize = getSize();

        // カラムを描画
        for (int i = 0; i < defs.length; i++) {
            MetadataDef def = defs[i];

            // Columns are drawn in scrolled coordinates, matching the hit tests.
            Rectangle rc = getColumnRectangle(i, true);  // 水平オフセット加算
            if (rc == null) {
                continue;  // 非表示
            }

            boolean highlighted = false;
            if (moveInfo != null && i == moveInfo.destIndex) {
                highlighted = true;  // ドラッグ中のカラムをハイライトする
            }

            Color[] bgColors = null;
            if (highlighted) {
                bgColors = COLOR_FOCUSED_BASE;
            } else {
                bgColors = COLOR_DEFAULT_BASE;
            }
            // Column and add-button gradients run from the second colour at the top to the first
            // at the bottom, the reverse of the level tabs.
            if (bgColors.length == 1) {
                g.setColor(bgColors[0]);

            } else {
                // 上下で異なる場合はグラデーションにする
                GradientPaint gp = new GradientPaint(0, 0, bgColors[1], 0, markerSize.height, bgColors[0]);
                ((Graphics2D)g).setPaint(gp);
            }
            g.fillRect(rc.x, rc.y, rc.width, rc.height);
            ((Graphics2D)g).setPaint(null);

            if (highlighted) {
                g.setColor(COLOR_FOCUSED_BORDER);
            } else {
                g.setColor(COLOR_DEFAULT_BORDER);
            }
            g.drawRect(rc.x, rc.y, rc.width, rc.height);

            g.setColor(COLOR_DEFAULT_TEXT);
            // Names always use the default text colour, even on the highlighted destination
            // column.
            g.drawString(def.getName(), rc.x + TEXT_H_MARGIN, rc.y + rc.height - TEXT_V_MARGIN);
        }


        // 本文以外をすべて表示ボタンの描画
        Rectangle rc = null;
        Dimension imageSz = null;
        Point pnt = null;
        // Each button image is centred in its rectangle and moved one pixel down; the hover state
        // adds a white inner frame.
        rc = getVisibleAllButtonRectangle();
        if (rc != null) {
            imageSz = new Dimension(imageVisibleAll.getWidth(null), imageVisibleAll.getHeight(null));
            pnt = new Point(rc.x + (rc.width - imageSz.width) / 2, rc.y + (rc.height - imageSz.height) / 2 + 1);

            if (overVisibleAllButton) {
                g.setColor(Color.white);
                g.drawRect(rc.x + 1, rc.y + 1, rc.width - 2, rc.height - 2);
            }

            g.drawImage(imageVisibleAll, pnt.x, pnt.y, null);
        }

        // すべてのカラムを非表示ボタンの描画
        rc = getInvisibleAllButtonRectangle();
        if (rc != null) {
            imageSz = new Dimension(imageInvisibleAll.getWidth(null), imageInvisibleAll.getHeight(null));
            pnt = new Point(rc.x + (rc.width - imageSz.width) / 2, rc.y + (rc.height - imageSz.height) / 2 + 1);

            if (overInvisibleAllButton) {
                g.setColor(Color.white);
                g.drawRect(rc.x + 1, rc.y + 1, rc.width - 2, rc.height - 2);
            }

            g.drawImage(imageInvisibleAll, pnt.x, pnt.y, null);
        }

        // カラム追加ボタンの描画
        rc = getAddButtonRectangle();
        // The add button always gets its own background and border, while the show-all and
        // hide-all buttons draw only their frame on hover and their image.
        imageSz = new Dimension(imageAdd.getWidth(null), imageAdd.getHeight(null));
        pnt = new Point(rc.x + (rc.width - imageSz.width) / 2, rc.y + (rc.height - imageSz.height) / 2 + 1);

        // 背景
        Color[] bgColors = null;
        bgColors = COLOR_DEFAULT_BASE;
        if (bgColors.length == 1) {
            g.setColor(bgColors[0]);
        } else {
            // 上下が異なる場合グラデーション
            GradientPaint gp = new GradientPaint(0, 0, bgColors[1], 0, markerSize.height, bgColors[0]);
            ((Graphics2D)g).setPaint(gp);
        }
        g.fillRect(rc.x, rc.y, rc.width, rc.height);
        ((Graphics2D)g).setPaint(null);

        // 枠
        g.setColor(COLOR_DEFAULT_BORDER);
        g.drawRect(rc.x, rc.y, rc.width, rc.height);

        // マウスオーバー
        if (overAddButton) {
            g.setColor(Color.white);
            g.drawRect(rc.x + 1, rc.y + 1, rc.width - 2, rc.height - 2);
        }

        // 画像
        g.drawImage(imageAdd, pnt.x, pnt.y, null);
    }

    /**
     * 属性の新しい名前を返します。
     *
     * @param style  文書スタイル
     *
     * @return 属性の新しい名前
     */
    protected String getNewStyleName(DocumentStyle style) {
        MetadataDef[] defs = style.getMetadataDefs();

        // Only defs.length names exist, so among the first defs.length + 1 candidates at least one
        // is free: existing names A and C give B, and A and B give C.
        int max = defs.length + 1;

        for (int i = 0; i < max; i++) {
            String newName = getDefaultStyleName(i);

            boolean exists = false;
            for (int j = 0; j < defs.length; j++) {
                if (defs[j].getName().equals(newName)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                return newName;
            }
        }

        // ここにくることはあり得ない
        throw new IllegalStateException();
    }


    /**
     * カラムのリサイズ情報
     */
    private class ResizeInfo {

        /** リサイズ対象のインデックス */
        private int targetIndex;

        /** リサイズ後の幅 */
        private int resizedWidth;

        /** リサイズ前の本文領域の幅 */
        private int lastContentWidth;

        /**
         * ResizeInfo を構築します。
         *
         * @param targetIndex
         *            リサイズ対象のインデックス
         * @param resizedWidth
         *            リサイズ後の幅
         * @param lastResizeInfo
         *            最後のリサイズ情報
         */
        public ResizeInfo(int targetIndex, int resizedWidth, ResizeInfo lastResizeInfo) {
            this.targetIndex = targetIndex;
            this.resizedWidth = resizedWidth;

            // The panel's width is read every time but overwritten when a previous info exists, so
            // the whole chain of a drag keeps the width from its first step.
            lastContentWidth = panel.getContentWidth();  // 内容領域の幅を設定
            if (lastResizeInfo != null) {
                lastContentWidth = lastResizeInfo.lastContentWidth;
            }
        }
    }


    /**
     * カラムの移動中の情報
     */
    protected class MoveInfo {

        /** 移動元インデックス */
        int sourceIndex;

        /** 移動先インデックス */
        int destIndex;

        /**
         * MoveInfo を構築します。
         *
         * @param sourceIndex  移動元インデックス
         * @param destIndex  移動先インデックス
         */
        public MoveInfo(int sourceIndex, int destIndex) {
            this.sourceIndex = sourceIndex;
            this.destIndex = destIndex;
        }
    }


    /**
     * カラムのマウス入力のリスナー実装クラス
     * カラム追加・移動・リサイズ・ポップアップなどを処理します。
     */
    private class ColumnMouseListenerImpl extends ColumnMouseAdapter {

        /**
         * Read by the popup actions, which act on the column last right-clicked.
         */
        private int popupTargetIndex = 0;  // ポップアップメニューの対象インデックス

        /**
         * Built on first use and reused for every later popup.
         */
        private JPopupMenu popupMenu = null;  // ポップアップメニュー

        /**
         * Tracks this listener's own drag; it shadows the marker's moveInfo field, which drives
         * painting and notification.
         */
        private MoveInfo moveInfo = null;  // 移動中の場合の移動情報

        /**
         * LevelMarker.ColumnMouseListenerImpl を構築します。
         *
         * @param levelMarker マウスイベントのソース
         */
        public ColumnMouseListenerImpl(LevelMarker levelMarker) {
            super(levelMarker, levelMarker, true);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // カラム追加ボタンのマウスオーバー状態の更新
            if (getAddButtonRectangle().contains(e.getPoint())) {
                setOverAddButton(true);
            } else {
                setOverAddButton(false);
            }

            // 本文以外をすべて表示ボタンのマウスオーバー状態の更新
            Rectangle rc = getVisibleAllButtonRectangle();
            // Each hover flag is recomputed on every movement; a button that is not present has
            // its flag forced off.
            if (rc != null) {
                if (rc.contains(e.getPoint())) {
                    setOverVisibleAllButton(true);
                } else {
                    setOverVisibleAllButton(false);
                }
            } else {
                setOverVisibleAllButton(false);
            }

            // すべてのカラムを非表示ボタンのマウスオーバー状態の更新
            rc = getInvisibleAllButtonRectangle();
            if (rc != null) {
                if (rc.contains(e.getPoint())) {
                    setOverInvisibleAllButton(true);
                } else {
                    setOverInvisibleAllButton(false);
                }
            } else {
                setOverInvisibleAllButton(false);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            int targetIndex = 0;

            // カラム追加ボタンがクリックされた場合
            if (getAddButtonRectangle().contains(e.getPoint())) {
                // カラムの追加
                TreeEditorFrame frame = panel.getOwnerFrame();
                // A new definition named with the first free letter name is added through the
                // frame's context.
                DocumentStyle style = panel.getModel().getStyle();
                String newName = getNewStyleName(style);
                MetadataDef metadataDef = new MetadataDef();
                metadataDef.setName(newName);
                frame.getContext().execute(new AddMetadataDefOp(TreeEditorFrame.searchTreeEditorPanel(panel), style, metadataDef));
            } else {
                // カラム番号の取得
                targetIndex = findColumnBody(e.getPoint());
                if (targetIndex >= 0) {
                    // A left click on a column body ends handling here without reaching the button
                    // checks below; those buttons never lie over a column body.
                    if (!SwingUtilities.isRightMouseButton(e)) {
                        return;  // 右クリック以外の場合は何もしない
                    }
                    // カラムのポップアップを表示
                    createPopupMenu(targetIndex).show(e.getComponent(), e.getX(), e.getY());
                }
            }

            // 本文以外をすべて表示ボタンのクリック処理
            Rectangle rc = getVisibleAllButtonRectangle();
            // Button rectangles are recomputed at click time, so a click only hits the button
            // currently drawn.
            if (rc != null && rc.contains(e.getPoint())) {
                doVisibleAll();
            }

            // すべてのカラムを非表示ボタンのクリック処理
            rc = getInvisibleAllButtonRectangle();
            if (rc != null && rc.contains(e.getPoint())) {
                doInvisibleAll();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving the strip clears every hover highlight.
            setOverAddButton(false);
            setOverVisibleAllButton(false);
            setOverInvisibleAllButton(false);
        }

        @Override
        protected boolean processMouseDragged(MouseEvent ev) {
            // Events the base adapter handles take priority; only otherwise is a column move
            // updated.
            boolean r = super.processMouseDragged(ev);
            if (r) {
                return true;  // リサイズ中
            }
            if (moveInfo == null) {
                return false;  // 移動中ではない
            }

            int pos = findColumnBody(ev.getPoint());
            // Over no column body the last destination is kept.
            if (pos < 0) {
                return false;  // 管轄外
            }

            // 移動処理中
            moveInfo = setMoveInfo(moveInfo.sourceIndex, pos);
            // The move cursor is set again on each step in case another handler changed it.
            setCursor(getMoveCursor());

            return true;
        }

        @Override
        protected boolean processMousePressed(MouseEvent ev) {
            boolean r = super.processMousePressed(ev);
            if (r) {
                return true;  // 処理済
            }
            // A press while a move is already running is swallowed.
            if (moveInfo != null) {
                return true;  // 既に移動中
            }

            final int colIndex = findColumnBody(ev.getPoint());
            if (colIndex >= 0) {
                // A move starts with source and destination equal, which highlights the pressed
                // column and changes nothing on release unless the pointer reached another column.
                moveInfo = setMoveInfo(colIndex, colIndex);  // 移動処理開始
                setCursor(getMoveCursor());
                return true;
            }

            return false;
        }

        @Override
        protected boolean processMouseReleased(MouseEvent ev) {
            boolean r = super.processMouseReleased(ev);
            if (r) {
                return true;  // 処理済
            }
            if (moveInfo == null) {
                return false;  // 移動中ではない
            }

            // Only a real change reaches the model, as a MoveMetadataDefOp built from the source
            // definition and the destination index.
            if (moveInfo.sourceIndex != moveInfo.destIndex) {
                // アンドゥ操作の登録
                TreeEditorModel model = panel.getModel();
                DocumentStyle style = model.getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                MetadataDef sourceDef = defs[moveInfo.sourceIndex];

                TreeEditorFrame frame = panel.getOwnerFrame();
                frame.getContext().execute(new MoveMetadataDefOp(style, sourceDef, moveInfo.destIndex, model.getRootNode()));
            }

            // 移動処理を終了
            resetMoveInfo();

            // resetMoveInfo clears the marker's state and notifies; this listener's own copy must
            // be cleared too, or the next press would be swallowed as an ongoing move.
            moveInfo = null;
            setCursor(Cursor.getDefaultCursor());

            return true;
        }

        /**
         * ポップアップメニューを生成します。
         *
         * <ol>
         * <li>カラムの名前の変更</li>
         * <li>カラムの幅の変更</li>
         * <li>カラムの削除</li>
         * <li>カラムの非表示</li>
         * <li>このカラムまでを表示領域に設定</li>
         * <li>表示領域の解除</li>
         * </ol>
         *
         * @param targetIndex  対象のインデックス
         *
         * @return ポップアップメニュー
         */
        private JPopupMenu createPopupMenu(int targetIndex) {
            // Set before the cached menu is returned, so the reused actions act on the column just
            // clicked.
            popupTargetIndex = targetIndex;  // ポップアップメニューの対象インデックスを設定

            if (popupMenu != null) {
                return popupMenu;
            }
            popupMenu = new JPopupMenu();

            popupMenu.add(new RenameAction());
            popupMenu.add(new ResizeAction());

            popupMenu.addSeparator();

            popupMenu.add(new DeleteAction());
            popupMenu.add(new InvisibleAction());

            popupMenu.addSeparator();

            popupMenu.add(new SetVisibleColumnsAction());
            popupMenu.add(new ResetVisibleColumnsAction());

            return popupMenu;
        }

        // (本文以外)すべてのカラムを表示
        private void doVisibleAll() {
            DocumentStyle style = panel.getModel().getStyle();
            MetadataDef[] defs = style.getMetadataDefs();
            // Each definition is cloned, changed and written back by index directly on the style,
            // one update per definition.
            for (int i = 0; i < defs.length; i++) {
                MetadataDef targetDef = defs[i];
                MetadataDef newDef = targetDef.clone();
                newDef.setVisible(true);
                style.updateMetadataDef(i, newDef);
            }
        }

        // すべてのカラムを非表示
        private void doInvisibleAll() {
            DocumentStyle style = panel.getModel().getStyle();
            MetadataDef[] defs = style.getMetadataDefs();
            // Same loop as the show-all case with visibility turned off.
            for (int i = 0; i < defs.length; i++) {
                MetadataDef targetDef = defs[i];
                MetadataDef newDef = targetDef.clone();
                newDef.setVisible(false);
                style.updateMetadataDef(i, newDef);
            }
        }


        /**
         * 削除アクションクラスです。
         */
        private class DeleteAction extends AbstractAction {

            private static final long serialVersionUID = 1L;

            /**
             * 削除アクションクラスを生成します。
             */
            public DeleteAction() {
                super("\u524a\u9664");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;

                // カラムを削除する
                DocumentStyle style = panel.getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                // The style may change while the menu is open, so the index is checked against the
                // current definitions before use.
                if (targetIndex >= defs.length) {
                    return;  // 範囲外
                }

                // カラムの削除
                RemoveMetadataDefOp op = new RemoveMetadataDefOp(style, targetIndex, panel.getModel().getRootNode());
                // Removal goes through the frame's context together with the root node.
                TreeEditorFrame frame = panel.getOwnerFrame();
                frame.getContext().execute(op);
            }
        }


        /**
         * 非表示アクションクラス
         */
        private class InvisibleAction extends AbstractAction {

            private static final long serialVersionUID = 1L;

            /**
             * 非表示アクションクラスを生成します。
             */
            public InvisibleAction() {
                super("\u975e\u8868\u793a");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;

                // カラムを非表示にする
                DocumentStyle style = panel.getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                if (targetIndex >= defs.length) {
                    return;  // 範囲外
                }

                MetadataDef targetDef = defs[targetIndex];
                // The definition is cloned and written back rather than changed in place.
                MetadataDef newDef = targetDef.clone();
                newDef.setVisible(false);
                style.updateMetadataDef(targetIndex, newDef);
            }
        }


        /**
         * 名前変更アクションクラスです。
         */
        private class RenameAction extends AbstractAction {

            private static final long serialVersionUID = 1L;

            /**
             * 名前変更アクションクラスを生成します。
             */
            public RenameAction() {
                super("\u540d\u524d\u306e\u5909\u66f4");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;

                // カラム名を変更する
                DocumentStyle style = panel.getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                if (targetIndex >= defs.length) {
                    return;  // 範囲外
                }

                MetadataDef targetDef = defs[targetIndex];
                TreeEditorFrame frame = panel.getOwnerFrame();
                RenameDialog dlg = new RenameDialog(frame, targetDef);
                // Blocks until the modal dialog closes; null means it was cancelled or closed with
                // Escape.
                String newName = dlg.showDialog();  // ダイアログ表示
                if (newName == null) {
                    return;  // キャンセル
                }

                MetadataDef newDef = targetDef.clone();
                newDef.setName(newName);

                // カラムを更新
                ChangeMetadataDefOp op = new ChangeMetadataDefOp(style, newDef, targetIndex, null);
                // The renamed clone replaces the definition at the same index through the frame's
                // context.
                frame.getContext().execute(op);
            }
        }


        /**
         * カラムの新しい名前を入力するダイアログクラスです。
         */
        private class RenameDialog extends JDialog {

            private static final long serialVersionUID = 1L;

            /** 親フレーム */
            private TreeEditorFrame owner;

            /** カラムの新しい名前のフィールド */
            private JTextField nameField;

            /** OKアクション時のテキストデータ */
            private String result;

            /**
             * RenameDialog を構築します。
             *
             * @param owner  親フレーム
             * @param def  対象のカラムの定義
             */
            public RenameDialog(TreeEditorFrame owner, MetadataDef def) {
                // Modal, so setVisible(true) in showDialog returns only after OK, Cancel or Escape
                // hides the dialog.
                super(owner, true);
                if (owner == null || def == null) {
                    throw new IllegalArgumentException();
                }

                this.owner = owner;
                nameField = null;
                result = null;

                setTitle("\u540d\u524d\u306e\u5909\u66f4");

                init(def);
            }

            /**
             * ダイアログを表示して変更値を返します。 OKボタンを押すと入力したテキストデータ、 Cancelボタンを押すとnullが返ります。
             *
             * @return ダイアログの変更値
             */
            public String showDialog() {
                // pack sizes the dialog to its grid before it is centred on the owner.
                pack();
                setLocationRelativeTo(owner);  // 中央よせ
                setVisible(true);  // 表示

                return result;
            }

            /**
             * ダイアログを初期化します。
             *
             * @param def  対象のカラムの定義
             */
            private void init(MetadataDef def) {
                if (def == null) {
                    throw new IllegalArgumentException();
                }

                Container contentPane = getContentPane();

                GridBagLayout layout = new GridBagLayout();
                contentPane.setLayout(layout);

                GridBagConstraints c = new GridBagConstraints();
                // Row 0 holds the prompt across both columns, row 1 the label and the field, row 2
                // the buttons across both columns; the shared constraints object is adjusted
                // before each add.
                c.gridheight = 1;
                c.gridwidth = 2;
                c.weightx = 1;
                c.weighty = 0;
                c.fill = GridBagConstraints.BOTH;
                c.insets = new Insets(8, 8, 8, 8);

                c.gridx = 0;
                c.gridy = 0;
                JComponent message = new JLabel("\u30ab\u30e9\u30e0\u306e\u540d\u524d\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                contentPane.add(message, c);
                layout.setConstraints(message, c);

                c.weightx = 0;
                c.weighty = 1;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy = 1;
                JLabel label = new JLabel("\u540d\u524d");
                contentPane.add(label, c);
                layout.setConstraints(label, c);

                c.weightx = 1;
                c.weighty = 0;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.gridy = 1;
                nameField = new JTextField(def.getName());
                contentPane.add(nameField, c);
                layout.setConstraints(nameField, c);

                c.weightx = 1;
                c.weighty = 0;
                c.fill = GridBagConstraints.BOTH;
                c.gridy = 2;
                c.gridx = 0;
                c.gridwidth = 2;
                JComponent buttonPanel = createButtonPanel();
                contentPane.add(buttonPanel, c);
                layout.setConstraints(buttonPanel, c);
            }

            /**
             * ダイアログ上のボタンを設定したパネルを作成します。
             *
             * @return ボタンを設定したパネル
             */
            private JPanel createButtonPanel() {
                JPanel panel = new JPanel(new FlowLayout());

                JButton button = new JButton(new OKAction());
                // The OK button is the root pane's default button, so Enter in the field confirms.
                getRootPane().setDefaultButton(button);
                panel.add(button);

                button = new JButton(new CancelAction());

                // ESCキーによってCancel動作
                InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                // Escape is bound on the root pane for any focused child and runs the same cancel
                // behaviour as the button.
                imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-it");
                getRootPane().getActionMap().put("close-it", new CancelAction());

                panel.add(button);

                return panel;
            }


            /**
             * RenameDialog.OKAction
             * OKボタン押下時のアクションです。入力したテキストを結果に設定します。
             */
            private class OKAction extends AbstractAction {

                private static final long serialVersionUID = 1L;

                /**
                 * RenameDialog.OKAction を生成します。
                 */
                public OKAction() {
                    super("OK");
                }

                @Override
                public void actionPerformed(ActionEvent event) {
                    // The text is returned exactly as typed, including an empty string.
                    result = nameField.getText();
                    setVisible(false);  // 非表示にする
                }
            }

            /**
             * RenameDialog.CancelAction
             * Cancelボタン押下時のアクションです。結果を設定せずにダイアログを閉じます。
             */
            private class CancelAction extends AbstractAction {

                private static final long serialVersionUID = 1L;

                /**
                 * CancelAction を生成します。
                 */
                public CancelAction() {
                    super("\u30ad\u30e3\u30f3\u30bb\u30eb");
                }

                @Override
                public void actionPerformed(ActionEvent event) {
                    // Leaves result null so showDialog reports a cancel.
                    setVisible(false);
                }
            }
        }


        /**
         * このカラムまでの表示領域設定
         */
        private class SetVisibleColumnsAction extends AbstractAction {

            private static final long serialVersionUID = 1L;

            /**
             * 表示領域設定アクションを生成します。
             */
            public SetVisibleColumnsAction() {
                super("\u3053\u3053\u307e\u3067\u3092\u8868\u793a\u9818\u754c\u306b\u8a2d\u5b9a");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;

                // スタイル設定
                DocumentStyle style = panel.getModel().getStyle();
                // Count of columns up to and including the clicked definition: clicking index 2
                // sets 3.
                style.setVisibleColumns(targetIndex + 1);
            }
        }


        /**
         * 表示領域の解除
         */
        private class ResetVisibleColumnsAction extends AbstractAction {

            private static final long serialVersionUID = 1L;

            /**
             * 表示領域の解除
             */
            public ResetVisibleColumnsAction() {
                super("\u8868\u793a\u9818\u754c\u3092\u89e3\u9664");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // スタイル設定
                DocumentStyle style = panel.getModel().getStyle();
                // -1 is a negative value, which getMinimumEditorWidth treats as fitting every
                // column.
                style.setVisibleColumns(-1);
            }
        }


        /**
         * カラムのリサイズアクション
         */
        private class ResizeAction extends AbstractAction {

            private static final long serialVersionUID = 1L;

            /**
             * カラムのリサイズアクションを生成します。
             */
            public ResizeAction() {
                super("\u5e45\u306e\u5909\u66f4");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;

                DocumentStyle style = panel.getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                if (targetIndex >= defs.length) {
                    return;  // 範囲外
                }

                MetadataDef targetDef = defs[targetIndex];
                TreeEditorFrame frame = panel.getOwnerFrame();
                ResizeDialog dlg = new ResizeDialog(frame, targetDef);
                Integer newWidth = dlg.showDialog();  // ダイアログの表示
                if (newWidth == null) {
                    return;  // キャンセル
                }

                MetadataDef metadataDef = targetDef.clone();
                // The typed width is clamped to 16 through 10000: 5 becomes 16 and 20000 becomes
                // 10000.
                int w = Math.max(newWidth, COLUMN_MINIMUM_WIDTH);
                metadataDef.setWidth(Math.min(w, COLUMN_MAXIMUM_WIDTH));

                // Applied directly to the style rather than through an op.
                style.updateMetadataDef(targetIndex, metadataDef);
            }
        }


        /**
         * リサイズを入力するダイアログクラスです。
         */
        private class ResizeDialog extends JDialog
                implements DocumentListener {

            private static final long serialVersionUID = 1L;

            /** 親フレーム */
            private TreeEditorFrame owner;

            /** 入力フィールド */
            private JTextField sizeField;

            /** OKボタン押下時の入力値 */
            private Integer result;

            /** OKボタン(入力値が整数の場合に有効にする) */
            private JButton okButton;

            /**
             * リサイズを入力するダイアログのコンストラクタです。
             *
             * @param owner  親フレーム
             * @param def  対象のカラムの定義
             */
            public ResizeDialog(TreeEditorFrame owner, MetadataDef def) {
                // Modal, so showDialog blocks until the dialog is hidden.
                super(owner, true);
                if (owner == null || def == null) {
                    throw new IllegalArgumentException();
                }

                this.owner = owner;
                sizeField = null;
                result = null;
                okButton = null;

                setTitle("\u5e45\u306e\u5909\u66f4");

                init(def);
            }

            /**
             * All three document events run the same check, so the OK button follows the field on
             * every edit.
             */
            @Override
            public void changedUpdate(DocumentEvent e) {
                refresh();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                refresh();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                refresh();
            }

            /**
             * ダイアログを表示します。OKボタンを押すと入力された整数が返ります。
             * Cancelボタンを押すとnullが返ります。
             *
             * @return 入力結果
             */
            public Integer showDialog() {
                pack();
                setLocationRelativeTo(owner);  // 中央よせ
                setVisible(true);  // 表示

                return result;
            }

            /**
             * ダイアログの領域を初期化します。
             *
             * @param def  対象のカラムの定義
             */
            private void init(MetadataDef def) {
                if (def == null) {
                    throw new IllegalArgumentException();
                }

                Container contentPane = getContentPane();

                GridBagLayout layout = new GridBagLayout();
                contentPane.setLayout(layout);

                GridBagConstraints c = new GridBagConstraints();
                c.gridheight = 1;
                c.gridwidth = 2;
                c.weightx = 1;
                c.weighty = 0;
                c.fill = GridBagConstraints.BOTH;
                c.insets = new Insets(8, 8, 8, 8);

                c.gridx = 0;
                c.gridy = 0;
                JComponent message = new JLabel("\u30ab\u30e9\u30e0\u306e\u5e45\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                contentPane.add(message, c);
                layout.setConstraints(message, c);

                c.weightx = 0;
                c.weighty = 1;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy = 1;
                JLabel label = new JLabel("\u5e45");
                contentPane.add(label, c);
                layout.setConstraints(label, c);

                c.weightx = 1;
                c.weighty = 0;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.gridy = 1;
                sizeField = new JTextField(String.valueOf(def.getWidth()));
                // The field starts with the current width, which parses, so OK starts enabled; the
                // listener is added before the buttons exist, which refresh tolerates.
                sizeField.getDocument().addDocumentListener(this);
                contentPane.add(sizeField, c);
                layout.setConstraints(sizeField, c);

                c.weightx = 1;
                c.weighty = 0;
                c.fill = GridBagConstraints.BOTH;
                c.gridy = 2;
                c.gridx = 0;
                c.gridwidth = 2;
                JComponent buttonPanel = createButtonPanel();
                contentPane.add(buttonPanel, c);
                layout.setConstraints(buttonPanel, c);
            }

            /**
             * ボタンパネルを生成します。
             *
             * @return ボタンを設定したパネル
             */
            private JPanel createButtonPanel() {
                JPanel panel = new JPanel(new FlowLayout());

                JButton button = new JButton(new OKAction());
                getRootPane().setDefaultButton(button);
                panel.add(button);
                okButton = button;

                button = new JButton(new CancelAction());

                // ESCキーによってCancel動作
                InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-it");
                getRootPane().getActionMap().put("close-it", new CancelAction());

                panel.add(button);

                return panel;
            }

            /**
             * 入力値に応じてOKボタンの有効状態を更新します。
             */
            private void refresh() {
                // okButton stays null until createButtonPanel runs, so early events are ignored.
                if (okButton == null || sizeField == null) {
                    return;
                }

                try {
                    // OK is enabled only while the text parses as an int, such as 120 or -5, and
                    // not for 12.5 or an empty field.
                    Integer.parseInt(sizeField.getText());
                    okButton.setEnabled(true);
                } catch (NumberFormatException e) {
                    okButton.setEnabled(false);
                }
            }


            /**
             * ResizeDialog.OKAction
             * OKボタン押下時のアクションです。入力された整数を結果に設定します。
             */
            private class OKAction extends AbstractAction {

                /** serial ID */
                private static final long serialVersionUID = 1L;

                /**
                 * OKAction を生成します。
                 */
                public OKAction() {
                    super("OK");
                }

                @Override
                public void actionPerformed(ActionEvent event) {
                    try {
                        // If parsing fails the result stays null and the dialog closes as if
                        // cancelled.
                        result = Integer.parseInt(sizeField.getText());
                    } catch (NumberFormatException e) {
                        // do nothing
                    }
                    setVisible(false);  // 非表示にする
                }
            }


            /**
             * ResizeDialog.CancelAction
             * Cancelボタン押下時のアクションです。結果を設定せずにダイアログを閉じます。
             */
            private class CancelAction
                    extends AbstractAction {

                /** serial ID */
                private static final long serialVersionUID = 1L;

                /**
                 * CancelAction を生成します。
                 */
                public CancelAction() {
                    super("\u30ad\u30e3\u30f3\u30bb\u30eb");
                }

                @Override
                public void actionPerformed(ActionEvent event) {
                    setVisible(false);
                }
            }
        }
    }


    /**
     * LevelMarker.LevelMouseListenerImpl
     * マウス入力のリスナー実装クラスです。
     */
    private class LevelMouseListenerImpl
            extends MouseAdapter {

        /**
         * Asked first on every movement, so column cursors take priority over tooltips and the
         * level cursor.
         */
        private ColumnMouseAdapter colMouseAdapter = null;  // カラムの処理

        private Cursor defaultCursor = null;  // デフォルトのカーソル
        private Cursor pointerCursor = null;  // ポインタのカーソル

        /**
         * LevelMarker.LevelMouseListenerImpl を構築します。
         *
         * @param colMouseAdapter  カラムのマウス入力を処理するアダプタ
         */
        public LevelMouseListenerImpl(ColumnMouseAdapter colMouseAdapter) {
            if (colMouseAdapter == null) {
                throw new IllegalArgumentException();
            }
            this.colMouseAdapter = colMouseAdapter;

            defaultCursor = Cursor.getDefaultCursor();
            // The hand cursor marks clickable level tabs.
            pointerCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            // カラムの境界線を確認
            int colIndex = findColumnResizeBar(event.getPoint());
            // Clicks on a resize grip or on the hide-all button are left to the column handling.
            if (colIndex >= 0) {
                return;  // 管轄外
            }

            // すべてのカラムを非表示にするボタン
            Rectangle rc = getInvisibleAllButtonRectangle();
            if (rc != null && rc.contains(event.getPoint())) {
                return;  // 処理済
            }

            // マウスカーソルから階層を取得
            Integer clicked = getLevel(event.getPoint());
            // Null means the point lies outside every tab.
            if (clicked == null || clicked < 0) {
                return;  // 管轄外
            }

            // The whole tree is collapsed first, then openNode is called with the clicked
            // zero-based level; clicking the tab labelled 2 passes 1.
            TreeNode node = panel.getRootNode();

            // すべてのノードを折りたたむ
            TreeNodeUtil.closeAllNode(node);

            // 指定の階層のノードは展開状態にする
            TreeNodeUtil.openNode(panel.getModel(), node, clicked);
        }

        @Override
        public void mouseExited(MouseEvent event) {
            // Restores the cursor that column or level hovering may have changed.
            setCursor(defaultCursor);
        }

        @Override
        public void mouseMoved(MouseEvent event) {
            // カラムのカーソル変化
            boolean br = colMouseAdapter.refreshCursor(event);
            // When the column adapter reports that it set the cursor, the tooltip is cleared and
            // nothing else is checked.
            if (br) {
                // カラムのツールチップ
                setToolTipText(null);
                return;
            }

            // すべてのカラムを非表示ボタンのツールチップ
            Rectangle rc = getInvisibleAllButtonRectangle();
            // Buttons are checked before the level tabs, each setting the default cursor and its
            // own fixed tooltip.
            if (rc != null && rc.contains(event.getPoint())) {
                setCursor(defaultCursor);  // 管轄外
                setToolTipText("\u3059\u3079\u3066\u306e\u30ab\u30e9\u30e0\u3092\u975e\u8868\u793a");
                return;
            }

            // (本文以外を)すべて表示ボタンのツールチップ
            rc = getVisibleAllButtonRectangle();
            if (rc != null && rc.contains(event.getPoint())) {
                setCursor(defaultCursor);  // 管轄外
                setToolTipText("\u3059\u3079\u3066\u306e\u30ab\u30e9\u30e0\u3092\u8868\u793a");
                return;
            }

            // カラム追加ボタンのツールチップとカーソル
            rc = getAddButtonRectangle();
            if (rc.contains(event.getPoint())) {
                setCursor(defaultCursor);  // 管轄外
                setToolTipText("\u30ab\u30e9\u30e0\u3092\u8ffd\u52a0");
                return;
            }
            // Outside every button the tooltip is cleared before the level cursor is chosen.
            setToolTipText(null);

            // 階層のカーソル
            Integer moving = getLevel(event.getPoint());
            // Over a tab the hand cursor shows; anywhere else the default cursor returns.
            if (moving == null || moving < 0) {
                setCursor(defaultCursor);  // 管轄外
            } else {
                setCursor(pointerCursor);
            }
        }
    }
}
