/*
 * Draws a node's handle by handing sizing, painting and the expand-button area to a
 * HandleRenderer. The renderer is looked up by the model's current handle style name, and the
 * registry's null entry is used when that name has no renderer. The label passes itself to the
 * renderer as its Config, so the renderer reads the handle color and object bounds back from it.
 * When editable, a left-button release that follows a press toggles the node's expanded state and
 * lays out the parent again. The tooltip shows the node's creation and update times; it is built
 * in the constructor and changes only when refreshToolTip is called again.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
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
 * このクラスはノードのハンドルの描画を行います。
 */
public class ControlLabel
    extends JLabel
    implements HandleRenderer.Config {

    private static final long serialVersionUID = 1L;

    public static int NONE = 0;
    public static int UP = 1;
    public static int DOWN = 2;
    public static int LEFT = 3;
    public static int RIGHT = 4;

    /**
     * setPanelType stores any int without checking it against these values, and unlike
     * setHandleColor it does not repaint.
     */
    public static final int PANEL_TYPE_DEFAULT = 0;
    public static final int PANEL_TYPE_FLAT = 1;

    private TreeEditorModel model;
    private ITreeNodePanel nodePanel;

    private HandleColor handleColor;
    /**
     * Stays null until setObjectBounds is called; renderers read it through getObjectBounds.
     */
    private Rectangle objectBounds;
    private int panelType;

    /**
     * コンストラクタです。
     *
     * @param model TreeEditorModel
     * @param nodePanel TreeNodePanel
     * @param editable 編集可能な場合は、マウスリスナーを登録する
     * @exception IllegalArgumentException modelまたはnodePanelがnullの場合
     */
    public ControlLabel(
        final TreeEditorModel model,
        final ITreeNodePanel nodePanel,
        final boolean editable) {

        // Both are required, because the tooltip, the expand-button lookup and painting all read
        // the node through nodePanel, and the renderer lookup reads the style from model.
        if(model == null || nodePanel == null) {
            throw new IllegalArgumentException();
        }

        this.model = model;
        this.nodePanel = nodePanel;
        this.panelType = PANEL_TYPE_DEFAULT;
        this.handleColor = new HandleColor();
        this.objectBounds = null;


        //何もしないMouseMotionListenerを登録する
        if(editable) {
            // Having a motion listener makes Swing deliver drag and move events to this label
            // itself instead of passing them up to an ancestor component.
            addMouseMotionListener(new MouseMotionListener() {
                public void mouseDragged(final MouseEvent e) {
                }

                public void mouseMoved(final MouseEvent e) {
                }
            });

            addMouseListener(new ControlLabelMouseAdapter());
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setBackground(Color.white);
        // The tooltip is filled once here; later changes to the node's times show only after
        // another call to refreshToolTip.
        refreshToolTip();
    }

    public void setHandleColor(final HandleColor handleColor) {
        // Rejecting null means getHandleColor never hands a null color to a renderer.
        if(handleColor == null) {
            throw new IllegalArgumentException();
        }

        this.handleColor = handleColor;
        repaint();
    }

    /**
	 * ハンドルの種類を設定します。
	 */
    public void setPanelType(final int panelType) {
        this.panelType = panelType;
    }


    /**
	 * ハンドルの種類を取得します。
	 */
    public int getPanelType() {
        return panelType;
    }

    /**
	 * マウスオーバー時のテキストを更新します。
	 */
    public void refreshToolTip() {
        TreeNode node = nodePanel.getNode();

        StringBuffer buf = new StringBuffer();
        // Uses the default locale's date-time format, and each time value is treated as
        // milliseconds since the epoch when passed to Date.
        DateFormat format = DateFormat.getDateTimeInstance();

        buf.append("<html>");
        buf.append("作成日時: ");
        buf.append(format.format(new Date(node.getCreate_time())));
        buf.append("<br>");
        buf.append("更新日時: ");
        buf.append(format.format(new Date(node.getUpdate_time())));
        buf.append("</html>");

        setToolTipText(buf.toString());
    }

    private class ControlLabelMouseAdapter
        extends MouseAdapter {

        /**
         * Pairs a release with an earlier press seen by this adapter; a release with no recorded
         * press is ignored.
         */
        private boolean pressed = false;

        public ControlLabelMouseAdapter() {
        }

        @Override
        public void mousePressed(final MouseEvent e) {

            super.mousePressed(e);

            pressed = true;
        }

        @Override
        public void mouseReleased(final MouseEvent e) {

            super.mouseReleased(e);

            if(pressed == false) {
                return;
            }
            // Cleared before the other checks, so each press can cause at most one toggle, even
            // when a later check returns early.
            pressed = false;

            // A null rectangle means the current renderer shows no expand button, so the release
            // does nothing; only whether the rectangle exists is tested, not where the pointer was
            // released.
            Rectangle expandRect = getExpandRect();

            if(expandRect == null) {
                return;
            }

            //左クリック以外は何もしない
            if(SwingUtilities.isLeftMouseButton(e) == false) {
                return;
            }

            TreeNode node = nodePanel.getNode();

            if(node.isExpand()) {
                node.setExpand(false);
            }
            else {
                node.setExpand(true);
            }
            // Laying out the parent again repositions the node panels for the new expanded state.
            getParent().doLayout();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // The size comes wholly from the renderer, so a change of handle style can change the
        // label's size.
        HandleRenderer renderer = getCurrentRenderer();

        return renderer.getPreferredSize();
    }

    public Rectangle getExpandRect() {
        HandleRenderer renderer = getCurrentRenderer();

        // The rectangle is in the label's own coordinates, with its origin at 0,0 and the label's
        // current size.
        return renderer.getExpandButton(
            nodePanel.getNode(),
            new Rectangle(new Point(0, 0), getSize()),
            this);
    }


    /**
     * 矩形を描画するためのオブジェクトの矩形を設定します。
     */
    public void setObjectBounds(final Rectangle objectBounds) {
        // Stores the reference as given, including null; getObjectBounds returns this same value
        // to the renderer.
        this.objectBounds = objectBounds;
    }


    @Override
    public HandleColor getHandleColor() {
        return handleColor;
    }


    @Override
    public Rectangle getObjectBounds() {
        return objectBounds;
    }

    @Override
    protected void paintComponent(final Graphics g) {

        // The default label painting runs first, so the renderer draws on top of it.
        super.paintComponent(g);

        HandleRenderer renderer = getCurrentRenderer();

        renderer.render(
            (Graphics2D)g,
            nodePanel.getNode(),
            new Rectangle(new Point(0, 0), getSize()),
            this);
    }

    /**
     * The renderer is resolved again on every call, so a style change in the model takes effect on
     * the next paint or size query without rebuilding the label.
     */
    private HandleRenderer getCurrentRenderer() {
        HandleRenderer renderer =
            HandleRendererRegistry.getInstance().getRegistry(
                model.getStyle().getHandleStyleClassname());

        if(renderer == null) {
            return HandleRendererRegistry.getInstance().getRegistry(null);
        }

        return renderer;
    }
}
