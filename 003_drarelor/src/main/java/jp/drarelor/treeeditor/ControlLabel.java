/*
 * A clickable strip beside a node panel that draws the node's expand/collapse handle and flips the
 * node's expanded flag when that handle is left-clicked. Sizing, hit-testing and painting all go
 * through a HandleRenderer taken from the registry by the model's current handle style class name.
 * When that name has no entry, the registry's null-keyed entry is used, so the button area and
 * what is drawn come from the same renderer. The tooltip shows the node's creation and update
 * times and is rebuilt only when refreshToolTip is called.
 */
package jp.drarelor.treeeditor;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.theme.HandleRenderer;
import jp.drarelor.treeeditor.theme.HandleRendererRegistry;

/**
 * ノードを折りたたみ/展開するためのボタンを表示する領域を持つコンポーネントです。<br>
 * 各レイアウトデータ内で使用されます。
 */
public class ControlLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public static int NONE  = 0;
    public static int UP    = 1;
    public static int DOWN  = 2;
    public static int LEFT  = 3;
    public static int RIGHT = 4;

    public static final int PANEL_TYPE_DEFAULT = 0;     // レイアウト上の遊びを含むパネル形式
    public static final int PANEL_TYPE_FLAT    = 1;     // レイアウト上の遊び部分のない形式

    private TreeEditorModel   model;        // アプリケーションモデルデータ
	private TreeNodePanel     nodePanel;    // 親のテキストボックスのパネルへの参照

	private HandleColor       handleColor;  // ノードの展開用ボタンの表示色
    private int               panelType;

    /**
     * コンストラクタ。
     * @param model  アプリケーションデータモデル。nullは指定できません。
     * @param p  表示対象のノードを保持するノード表示パネル。nullは指定できません。
     * @param editable  このコンポーネントに対する編集操作を許可する場合、true
     */
	public ControlLabel(TreeEditorModel model, TreeNodePanel p, boolean editable) {
		super();

		// Both references are required: the tooltip, hit-testing and painting all dereference the
		// panel's node, and the renderer lookup reads the model's style.
		if ((model == null) || (p == null)) {
			throw new IllegalArgumentException();
		}

		this.model = model;
		this.nodePanel = p;
		this.panelType = PANEL_TYPE_DEFAULT;

        this.handleColor = new HandleColor();

        // Click handling is attached only when editable. A read-only label still paints the handle
        // and shows the tooltip.
        if (editable) {
			addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {

				}

				public void mouseMoved(MouseEvent e) {

				}
			});

			addMouseListener(new ControlLabelMouseAdapter());
        }

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    	// The tooltip is built once here from the node's timestamps. Later changes to those times
    	// show only after refreshToolTip is called again.
    	refreshToolTip();
	}

	/**
	 * 展開ボタンの表示色を設定します。
	 * @param handleColor  展開ボタンのColorセット。
	 */
	public void setHandleColor(HandleColor handleColor) {
        // Rejecting null keeps paint from handing a null colour set to the renderer.
        if (handleColor == null) {
            throw new IllegalArgumentException();
        }

        this.handleColor = handleColor;

        // Repaint so the new colours show at once.
        repaint();
	}

	/**
	 * この制御ラベル部分の描画型を設定します。
	 * @param panelType  カスタマイズしたパネル表現の種類
	 */
	public void setPanelType(int panelType) {
		// Only stored for getPanelType. The painting and hit-testing in this class do not read it.
		this.panelType = panelType;
	}

	/**
	 * この制御ラベル部分のカスタマイズしたパネル表現の種類を返します。
	 * @return この制御ラベル部分のカスタマイズしたパネル表現の種類
	 */
	public int getPanelType() {
		return panelType;
	}

    /**
     * ノードのプロパティを参照してツールチップテキストを再設定します。
     */
    public void refreshToolTip() {
    	TreeNode node = nodePanel.getNode();

        StringBuffer buf = new StringBuffer();

    	// Uses the default locale's date-time format. The node times are handed to Date, which
    	// reads them as epoch milliseconds.
    	DateFormat format = DateFormat.getDateTimeInstance();

    	// The HTML wrapper lets the br tag split the tooltip into two lines.
    	buf.append("<html>");
    	buf.append("作成日時: ");
    	buf.append(format.format(new Date(node.getCreate_time())));
		buf.append("<br>");
    	buf.append("更新日時: ");
    	buf.append(format.format(new Date(node.getUpdate_time())));
    	buf.append("</html>");

    	setToolTipText(buf.toString());
	}

	/**
	 * ControlLabelのMouseAdapter
	 */
	private class ControlLabelMouseAdapter extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {
			// ノード展開・折りたたみ
        	Rectangle expandRect = getExpandRect();
        	// A null area from the renderer means there is no button to hit, so the click is
        	// ignored.
        	if (expandRect == null) {
        		return;
        	}

        	// The point is tested in this label's own coordinates, which matches the origin-based
        	// rectangle that getExpandRect passes to the renderer.
        	if (!expandRect.contains(e.getPoint())) {
        		return;
        	}

            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            TreeNode node = nodePanel.getNode();
            if (node.isExpand()) {
                // このノードの子をすべて表示しないようにする
                node.setExpand(false);
            } else {
                // このノードの子をすべて表示する
                node.setExpand(true);
            }

            //すべてのノードレイアウトを再構成する。
            getParent().doLayout();
		}
	}

	/**
	 * The preferred size comes from the renderer found at call time, so a handle style change in
	 * the model changes this label's size on the next layout.
	 */
	public Dimension getPreferredSize() {
		HandleRenderer renderer = getCurrentRenderer();
		return renderer.getPreferredSize();
	}

    public Rectangle getExpandRect() {
    	HandleRenderer renderer = getCurrentRenderer();

    	// The rectangle covers the whole label at origin 0,0, so the returned area is in local
    	// coordinates like MouseEvent.getPoint.
    	return renderer.getExpandButton(nodePanel.getNode(), new Rectangle(new Point(0, 0), getSize()));
    }

    public void paint(Graphics g) {
    	HandleRenderer renderer = getCurrentRenderer();

    	// paint is overridden without calling super, so the renderer draws the entire label and
    	// JLabel's own text and icon painting does not run.
    	renderer.render((Graphics2D)g, nodePanel.getNode(), new Rectangle(new Point(0, 0), getSize()), handleColor);
    }

    private HandleRenderer getCurrentRenderer() {
    	// Looked up on every call rather than cached, so a style change takes effect on the next
    	// size query, hit test or paint.
    	HandleRenderer renderer = HandleRendererRegistry.getInstance().getRegistry(model.getStyle().getHandleStyleClassname());
    	if (renderer == null) {
    		// The entry registered under a null key acts as the default renderer.
    		return HandleRendererRegistry.getInstance().getRegistry(null);
    	} else {
    		return renderer;
    	}
    }
}
