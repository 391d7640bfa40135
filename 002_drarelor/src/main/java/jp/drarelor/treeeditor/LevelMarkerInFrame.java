/*
 * Adds editing behaviour to the level marker strip shown inside a tree editor frame, using two
 * mouse listeners: one for the column bar and one for the level area. Column bar clicks add a
 * metadata column, show or hide every column, or open a per-column popup for rename, resize,
 * delete, hide and visible-range changes; dragging a column body reorders the columns. Add, move,
 * rename and delete are wrapped in op objects and run through the frame context's execute, while
 * resize, hide and show/hide-all write to the document style directly. The level listener either
 * cancels hoisting or collapses the tree and reopens it to the clicked level. On each mouse move
 * it first lets the column listener claim the cursor, so drag cursors take priority over its own.
 */
package jp.drarelor.treeeditor;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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
 * フレーム内で使用されるレベルマーカーパネル。
 *
 */
public class LevelMarkerInFrame extends LevelMarker {
    private static final long serialVersionUID = 1L;

    private TreeEditorFrame frame;

    /**
     * Requires a non-null frame, which supplies the command context and owns the dialogs. The
     * column listener is created first because the level listener takes it as a constructor
     * argument and delegates cursor updates to it during mouse moves.
     */
    public LevelMarkerInFrame(TreeEditorFrame frame) throws InterruptedException {
        if (frame == null) throw new IllegalArgumentException();
        this.frame = frame;

        ColumnMouseListenerImpl cmouseListener = new ColumnMouseListenerImpl(this);
        addMouseListener(cmouseListener);
        addMouseMotionListener(cmouseListener);

        LevelMouseListenerImpl lmouseListener = new LevelMouseListenerImpl(cmouseListener);
        addMouseListener(lmouseListener);
        addMouseMotionListener(lmouseListener);
    }

    /**
     * カラムバーの描画部分でのマウスイベントを処理します。
     *
     */
    private class ColumnMouseListenerImpl extends ColumnMouseAdapter {

        /**
         * Passes this marker as both of the first two base arguments. It starts with no popup
         * target, no reorder in progress and no press seen.
         */
        public ColumnMouseListenerImpl(LevelMarkerInFrame levelMarker) {
            super(levelMarker, levelMarker, true);
            popupTargetIndex = 0;
            moveInfo = null;
            pressed = false;
        }

        /**
         * Recomputes the hover flags of the three bar buttons on every move. A null rectangle from
         * the show-all or hide-all getter means that button is absent, so its flag is cleared
         * rather than tested.
         */
        public void mouseMoved(MouseEvent e) {
            if (getAddButtonRectangle().contains(e.getPoint()))
                setOverAddButton(true);
            else
                setOverAddButton(false);

            Rectangle rc = getVisibleAllButtonRectangle();
            if (rc != null) {
                if (rc.contains(e.getPoint()))
                    setOverVisibleAllButton(true);
                else
                    setOverVisibleAllButton(false);
            } else {
                setOverVisibleAllButton(false);
            }

            rc = getInvisibleAllButtonRectangle();
            if (rc != null) {
                if (rc.contains(e.getPoint()))
                    setOverInvisibleAllButton(true);
                else
                    setOverInvisibleAllButton(false);
            } else {
                setOverInvisibleAllButton(false);
            }
        }

        /**
         * Records that the press landed on this component. mouseReleased acts only after a
         * matching press, so a drag that starts elsewhere and ends here does nothing.
         */
        public void mousePressed(MouseEvent event) {
            super.mousePressed(event);
            pressed = true;
        }

        public void mouseReleased(MouseEvent event) {
            super.mouseReleased(event);

            if (!pressed) return;
            pressed = false;

            // Stays 0 unless the add button misses. The assignment inside the else-if test both
            // finds the column under the pointer and checks that one was found.
            int targetIndex = 0;
            if (getAddButtonRectangle().contains(event.getPoint())) {

                // スタイル追加ボタンを押した場合

                // スタイルを作成
                DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
                // getNewStyleName derives a name from the current style; the new def carries only
                // that name, and the op performs the insertion.
                String newName = getNewStyleName(style);
                MetadataDef metadataDef = new MetadataDef();
                metadataDef.setName(newName);

                // The add goes through the frame context as an op, unlike the show-all and
                // hide-all buttons below, which change the style directly.
                frame.getContext().execute(
                        new AddMetadataDefOp(
                                TreeEditorFrame.searchTreeEditorPanel(panel),
                                style, metadataDef));

            } else if ((targetIndex = findColumnBody(event.getPoint())) >= 0) {

                // 定義上のメタデータ欄のどれかを押した場合

                // 右クリック以外は無視
                if (!SwingUtilities.isRightMouseButton(event))
                    return;

                // ポップアップメニューの表示
                createPopupMenu(targetIndex).
                        show(event.getComponent(), event.getX(), event.getY());
            }

            // These checks run after the branches above whatever they matched, so a release over
            // the show-all or hide-all button always applies it.
            Rectangle rc = getVisibleAllButtonRectangle();
            if (rc != null && rc.contains(event.getPoint())) doVisibleAll();

            rc = getInvisibleAllButtonRectangle();
            if (rc != null && rc.contains(event.getPoint())) doInvisibleAll();
        }


        /**
         * Clears all hover flags so no button stays marked once the pointer leaves the strip.
         */
        public void mouseExited(MouseEvent e) {
            setOverAddButton(false);
            setOverVisibleAllButton(false);
            setOverInvisibleAllButton(false);
        }

        /**
         * Runs after the base adapter; a true result from super means the base adapter consumed
         * the drag, and reordering is skipped. While a reorder is active, dragging over column
         * body k moves the drop target to k and keeps the source. Dragging where there is no
         * column body leaves the previous target unchanged and returns false.
         */
        protected boolean processMouseDragged(MouseEvent ev) {
            boolean r = super.processMouseDragged(ev);
            if (r) return true;

            if (moveInfo == null) return false;

            int pos = findColumnBody(ev.getPoint());
            if (pos < 0) return false;

            moveInfo = setMoveInfo(moveInfo.sourceIndex, pos);
            setCursor(getMoveCursor());
            return true;
        }

        /**
         * A drag already in progress swallows further presses. A press on a column body starts a
         * reorder with source and destination equal; for example, pressing column 2 gives 2 to 2,
         * which does nothing if released without moving.
         */
        protected boolean processMousePressed(MouseEvent ev) {
            boolean r = super.processMousePressed(ev);
            if (r) return true;

            if (moveInfo != null) return true;

            int colIndex = findColumnBody(ev.getPoint());
            if (colIndex >= 0) {
                moveInfo = setMoveInfo(colIndex, colIndex);
                setCursor(getMoveCursor());
                return true;
            }

            return false;
        }

        /**
         * Commits the reorder. Pressing column 1 and releasing over column 3 gives source 1 and
         * destination 3, so a MoveMetadataDefOp moves defs[1] to index 3, with the root node
         * passed along. Equal indices skip the op. The drag state and cursor are reset in every
         * case, so the next press starts fresh.
         */
        protected boolean processMouseReleased(MouseEvent ev) {
            boolean r = super.processMouseReleased(ev);
            if (r) return true;

            if (moveInfo == null) return false;

            if (moveInfo.sourceIndex != moveInfo.destIndex) {
                TreeEditorModel model = panel.getOwnerFrame().getModel();
                DocumentStyle style = model.getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                MetadataDef sourceDef = defs[moveInfo.sourceIndex];

                frame.getContext().execute(
                        new MoveMetadataDefOp(style, sourceDef, moveInfo.destIndex,
                                model.getRootNode()));
            }

            resetMoveInfo();
            moveInfo = null;
            setCursor(Cursor.getDefaultCursor());
            return true;
        }

        /**
         * 移動操作情報を表す構造体。
         */
        private MoveInfo moveInfo;

        /**
         * Set on press and cleared on release; it gates mouseReleased.
         */
        private boolean pressed;

        /**
         * カラムメニューの表示。
         * @param targetIndex 対象のカラム。編集可能なカラムのインデクス。
         * @return JPopupMenu
         */
        private JPopupMenu createPopupMenu(int targetIndex) {
            // The target is stored before the cached-menu check, so the reused menu's actions act
            // on the newly clicked column. The menu itself is built once and shared by all later
            // popups.
            popupTargetIndex = targetIndex;
            if (popupMenu != null) return popupMenu;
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

        /**
         * Created lazily by createPopupMenu; null until the first right-click on a column body.
         */
        private JPopupMenu popupMenu = null;

        /**
         * Index of the column last right-clicked. Every popup action reads it when it runs, not
         * when the menu was built.
         */
        private int popupTargetIndex;

        /**
         * Sets every column visible by writing a clone with visible set back at the same index,
         * directly on the style. The defs returned by getMetadataDefs are not modified in place.
         */
        private void doVisibleAll() {
            DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
            MetadataDef[] defs = style.getMetadataDefs();
            for (int i = 0; i < defs.length; i++) {
                MetadataDef targetDef = defs[i];
                MetadataDef newDef = targetDef.clone();
                newDef.setVisible(true);
                style.updateMetadataDef(i, newDef);
            }
        }

        /**
         * Same as doVisibleAll but with visible set to false for every column.
         */
        private void doInvisibleAll() {
            DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
            MetadataDef[] defs = style.getMetadataDefs();
            for (int i = 0; i < defs.length; i++) {
                MetadataDef targetDef = defs[i];
                MetadataDef newDef = targetDef.clone();
                newDef.setVisible(false);
                style.updateMetadataDef(i, newDef);
            }
        }

        /**
         * カラムの幅を変更する操作。
         */
        private class ResizeAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public ResizeAction () {
                super("幅の変更");
            }

            /**
             * Returns early for an index past the end of the current array. The modal dialog
             * returns null on cancel, Escape or unparsable text, and nothing changes in those
             * cases.
             */
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;
                DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                if (targetIndex >= defs.length) return;
                MetadataDef targetDef = defs[targetIndex];
                ResizeDialog dlg = new ResizeDialog(frame, targetDef);
                Integer newWidth = dlg.showDialog();
                if (newWidth == null) return;
                MetadataDef metadataDef = targetDef.clone();
                // Clamps the width to 16..10000: entering 5 stores 16, 20000 stores 10000 and 300
                // stays 300. Negative input also becomes 16.
                int w = Math.max(newWidth.intValue(), 16);
                metadataDef.setWidth(Math.min(w, 10000));
                style.updateMetadataDef(targetIndex, metadataDef);
            }
        }

        /**
         * Modal width prompt. It listens to its own text field so that OK is enabled only while
         * the text parses as an int.
         */
        private class ResizeDialog extends JDialog implements DocumentListener {
            private static final long serialVersionUID = 1L;

            public ResizeDialog(TreeEditorFrame owner, MetadataDef def) {
                super(owner, true);
                if (owner == null || def == null) throw new IllegalArgumentException();
                this.owner = owner;
                sizeField = null;
                result = null;
                okButton = null;
                setTitle("幅の変更");
                init(def);
            }

            /**
             * setVisible(true) blocks because the dialog was created modal. result is read only
             * after an action hides the dialog, so it is null unless OK was pressed with a
             * parsable integer.
             */
            public Integer showDialog() {
                pack();
                setLocationRelativeTo(owner);
                setVisible(true);
                return result;
            }

            /**
             * All three document callbacks only revalidate the field.
             */
            public void changedUpdate(DocumentEvent e) {
                refresh();
            }

            public void insertUpdate(DocumentEvent e) {
                refresh();
            }

            public void removeUpdate(DocumentEvent e) {
                refresh();
            }

            private TreeEditorFrame owner;

            private JTextField sizeField;

            private Integer result;

            private JButton okButton;

            /**
             * Lays out a three-row grid: a message spanning both columns, then the label and the
             * text field, then a button panel spanning both columns. One constraints object is
             * reused, so each block resets only the fields it changes, and the 8-pixel insets
             * apply to every row.
             */
            private void init(MetadataDef def) {
                if (def == null)
                    throw new IllegalArgumentException();

                // コンテントパネルの作成
                Container contentPane = getContentPane();
                GridBagLayout layout = new GridBagLayout();
                contentPane.setLayout(layout);

                GridBagConstraints c = new GridBagConstraints();

                // メッセージ欄
                c.gridheight = 1;
                c.gridwidth = 2;
                c.weightx = 1.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.BOTH;
                c.insets = new Insets(8, 8, 8, 8);
                c.gridx = 0;
                c.gridy = 0;
                JComponent message = new javax.swing.JLabel("カラムの幅を入力してください。");
                contentPane.add(message, c);
                layout.setConstraints(message, c);

                // 文字列入力欄 ラベル
                c.weightx = 0.0;
                c.weighty = 1.0;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy = 1;
                JLabel label = new javax.swing.JLabel("幅");
                contentPane.add(label, c);
                layout.setConstraints(label, c);

                // 文字列入力欄
                c.weightx = 1.0;
                c.weighty = 0.0;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.gridy = 1;
                // Prefilled with the current width, which parses, so OK starts enabled. The
                // listener is attached before the OK button exists; refresh handles that with its
                // null checks.
                sizeField = new JTextField(String.valueOf(def.getWidth()));
                sizeField.getDocument().addDocumentListener(this);
                contentPane.add(sizeField, c);
                layout.setConstraints(sizeField, c);

                // ボタンパネルの作成
                c.weightx = 1.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.BOTH;
                c.gridy = 2;
                c.gridx = 0;
                c.gridwidth = 2;
                JComponent buttonPanel = createButtonPanel();
                contentPane.add(buttonPanel, c);
                layout.setConstraints(buttonPanel, c);
            }

            /**
             * OK is the root pane's default button, so Enter confirms. Escape is bound in the root
             * pane input map to a CancelAction, which hides the dialog without setting result.
             */
            private JPanel createButtonPanel() {
                JPanel panel = new JPanel(new FlowLayout());
                JButton button = new JButton(new OKAction());
                getRootPane().setDefaultButton(button);
                panel.add(button);
                // Kept so refresh can toggle it as the text changes.
                okButton = button;
                button = new JButton(new CancelAction());
                InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-it");
                getRootPane().getActionMap().put("close-it", new CancelAction());
                panel.add(button);
                return panel;
            }

            /**
             * Only enables or disables OK: "120" enables it, while "12a" or blank text disables
             * it. The range is not checked here; ResizeAction clamps the value afterwards.
             */
            private void refresh() {
                if (okButton == null || sizeField == null) return;
                try {
                    Integer.parseInt(sizeField.getText());
                    okButton.setEnabled(true);
                } catch (NumberFormatException e) {
                    okButton.setEnabled(false);
                }
            }

            private class OKAction extends AbstractAction {
                private static final long serialVersionUID = 1L;

                public OKAction() {
                    super("OK");
                }

                /**
                 * A parse failure leaves result null, so the caller treats it like cancel. The
                 * dialog is hidden either way, which lets the blocked showDialog call return.
                 */
                public void actionPerformed(ActionEvent event) {
                    try {
                        result = Integer.parseInt(sizeField.getText());
                    } catch (NumberFormatException e) {
                    }
                    setVisible(false);
                }
            }

            private class CancelAction extends AbstractAction {
                private static final long serialVersionUID = 1L;

                public CancelAction() {
                    super("キャンセル");
                }

                /**
                 * Hides the dialog and leaves result null, so showDialog reports a cancel.
                 */
                public void actionPerformed(ActionEvent event) {
                    setVisible(false);
                }
            }

        }

        /**
         * カラムの名前を変更する操作。
         */
        private class RenameAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public RenameAction () {
                super("名前の変更");
            }

            /**
             * Unlike resize, the rename runs as a ChangeMetadataDefOp through the frame context.
             * The op replaces the def at targetIndex with a renamed clone.
             */
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;
                DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                if (targetIndex >= defs.length) return;
                MetadataDef targetDef = defs[targetIndex];
                RenameDialog dlg = new RenameDialog(frame, targetDef);
                String newName = dlg.showDialog();
                // null means the user cancelled. Any text confirmed with OK runs the op, even if
                // it equals the old name.
                if (newName == null) return;
                MetadataDef newDef = targetDef.clone();
                newDef.setName(newName);
                ChangeMetadataDefOp op = new ChangeMetadataDefOp(style, newDef, targetIndex, null);
                frame.getContext().execute(op);
            }
        }

        /**
         * Modal name prompt with the same layout and the same Enter and Escape bindings as
         * ResizeDialog. The entered text is not validated.
         */
        private class RenameDialog extends JDialog {
            private static final long serialVersionUID = 1L;

            public RenameDialog(TreeEditorFrame owner, MetadataDef def) {
                super(owner, true);
                if (owner == null || def == null) throw new IllegalArgumentException();
                this.owner = owner;
                nameField = null;
                result = null;
                setTitle("名前の変更");
                init(def);
            }

            /**
             * Blocks on the modal setVisible and then returns whatever OK stored, or null.
             */
            public String showDialog() {
                pack();
                setLocationRelativeTo(owner);
                setVisible(true);
                return result;
            }

            private TreeEditorFrame owner;

            private JTextField nameField;

            private String result;

            private void init(MetadataDef def) {
                if (def == null)
                    throw new IllegalArgumentException();

                // コンテントパネルの作成
                Container contentPane = getContentPane();
                GridBagLayout layout = new GridBagLayout();
                contentPane.setLayout(layout);

                GridBagConstraints c = new GridBagConstraints();

                // メッセージ欄
                c.gridheight = 1;
                c.gridwidth = 2;
                c.weightx = 1.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.BOTH;
                c.insets = new Insets(8, 8, 8, 8);
                c.gridx = 0;
                c.gridy = 0;
                JComponent message = new javax.swing.JLabel("カラムの名前を入力してください。");
                contentPane.add(message, c);
                layout.setConstraints(message, c);

                // 文字列入力欄 ラベル
                c.weightx = 0.0;
                c.weighty = 1.0;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy = 1;
                JLabel label = new javax.swing.JLabel("名前");
                contentPane.add(label, c);
                layout.setConstraints(label, c);

                // 文字列入力欄
                c.weightx = 1.0;
                c.weighty = 0.0;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.gridy = 1;
                // Prefilled with the current name so the user edits it rather than retyping it.
                nameField = new JTextField(def.getName());
                contentPane.add(nameField, c);
                layout.setConstraints(nameField, c);

                // ボタンパネルの作成
                c.weightx = 1.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.BOTH;
                c.gridy = 2;
                c.gridx = 0;
                c.gridwidth = 2;
                JComponent buttonPanel = createButtonPanel();
                contentPane.add(buttonPanel, c);
                layout.setConstraints(buttonPanel, c);
            }

            private JPanel createButtonPanel() {
                JPanel panel = new JPanel(new FlowLayout());
                JButton button = new JButton(new OKAction());
                getRootPane().setDefaultButton(button);
                panel.add(button);
                button = new JButton(new CancelAction());
                InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-it");
                getRootPane().getActionMap().put("close-it", new CancelAction());
                panel.add(button);
                return panel;
            }

            private class OKAction extends AbstractAction {
                private static final long serialVersionUID = 1L;

                public OKAction() {
                    super("OK");
                }

                public void actionPerformed(ActionEvent event) {
                    // Stores the text exactly as typed, without trimming.
                    result = nameField.getText();
                    setVisible(false);
                }
            }

            private class CancelAction extends AbstractAction {
                private static final long serialVersionUID = 1L;

                public CancelAction() {
                    super("キャンセル");
                }

                public void actionPerformed(ActionEvent event) {
                    setVisible(false);
                }
            }

        }

        /**
         * カラムを非表示にする操作。
         */
        private class InvisibleAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public InvisibleAction () {
                super("非表示");
            }

            /**
             * Hides only the right-clicked column by writing a hidden clone at its index directly
             * on the style.
             */
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;
                DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                if (targetIndex >= defs.length) return;
                MetadataDef targetDef = defs[targetIndex];
                MetadataDef newDef = targetDef.clone();
                newDef.setVisible(false);
                style.updateMetadataDef(targetIndex, newDef);
            }
        }

        /**
         * カラムの削除。
         */
        private class DeleteAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public DeleteAction() {
                super("削除");
            }

            /**
             * The bound check covers only indices past the end. The removal runs as an op through
             * the frame context, with the root node from the panel's model.
             */
            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;
                DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                if (targetIndex >= defs.length) return;
                RemoveMetadataDefOp op = new RemoveMetadataDefOp(style, targetIndex, panel.getModel().getRootNode());
                frame.getContext().execute(op);
            }
        }

        /**
         * 対象カラムまでを表示領域に設定する操作。
         */
        private class SetVisibleColumnsAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public SetVisibleColumnsAction() {
                super("ここまでを表示領界に設定");
            }

            public void actionPerformed(ActionEvent e) {
                int targetIndex = popupTargetIndex;
                DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
                // Adding one makes the count include the clicked column: right-clicking index 2
                // sets the visible-column count to 3, covering indices 0 to 2.
                style.setVisibleColumns(targetIndex + 1);
            }
        }

        /**
         * 表示領域の設定を解除。
         */
        private class ResetVisibleColumnsAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public ResetVisibleColumnsAction() {
                super("表示領界を解除");
            }

            public void actionPerformed(ActionEvent e) {
                DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
                // Passes -1 to clear the limit set by SetVisibleColumnsAction.
                style.setVisibleColumns(-1);
            }
        }
    }

    /**
     * レベルマーカーへのクリックを拾うリスナー。
     *
     */
    private class LevelMouseListenerImpl extends MouseAdapter {

        /**
         * Keeps the column adapter so mouseMoved can let it claim the cursor first. Both cursors
         * are fetched once here and reused.
         */
        public LevelMouseListenerImpl(ColumnMouseAdapter colMouseAdapter) {
            if (colMouseAdapter == null) throw new IllegalArgumentException();
            this.colMouseAdapter = colMouseAdapter;
            defaultCursor = Cursor.getDefaultCursor();
            pointerCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            pressed = false;
        }

        public void mousePressed(MouseEvent event) {
            super.mousePressed(event);
            pressed = true;
        }

        /**
         * Acts only after a press on this component. Hits on a column resize bar or on the
         * hide-all button are left to the column listener; any other release over a level either
         * cancels hoisting or reopens the tree.
         */
        public void mouseReleased(MouseEvent event) {
            super.mouseReleased(event);

            if (!pressed) return;
            pressed = false;

            // sash のクリックは拾わない
            int colIndex = findColumnResizeBar(event.getPoint());
            if (colIndex >= 0) return;

            Rectangle rc = getInvisibleAllButtonRectangle();
            if (rc != null && rc.contains(event.getPoint())) return;

            // getLevel returns null when the point is not over a level, and the click is then
            // ignored.
            Integer clicked = getLevel(event.getPoint());
            if (clicked == null) return;
            int level = clicked.intValue();

            // 負のレベルはホイストの解除
            if (level < 0) {
                frame.getITreeEditorPanel().requestHoistCancel();
            } else {
                // Collapses every node from the root, then calls openNode with the clicked level.
                // The result depends only on that level, not on which nodes were open before.
                TreeNode node = panel.getRootNode();
                TreeNodeUtil.closeAllNode(node);
                TreeNodeUtil.openNode(panel.getModel(), node, clicked);
            }
        }

        /**
         * Restores the default cursor, so a pointer cursor from a level hover does not stay once
         * the mouse leaves.
         */
        public void mouseExited(MouseEvent event) {
            setCursor(defaultCursor);
        }

        /**
         * Checks in priority order: a cursor set by the column adapter, then the hide-all,
         * show-all and add buttons, each with its own tooltip, and finally the level area.
         */
        public void mouseMoved(MouseEvent event) {
            // 移動中カーソルを反映するためにカラムマーカーの部品にも渡す
            boolean br = colMouseAdapter.refreshCursor(event);
            if (br) {
                setToolTipText(null);
                return;
            }

            Rectangle rc = getInvisibleAllButtonRectangle();
            if (rc != null && rc.contains(event.getPoint())) {
                setCursor(defaultCursor);
                setToolTipText("すべてのカラムを非表示");
                return;
            }

            rc = getVisibleAllButtonRectangle();
            if (rc != null && rc.contains(event.getPoint())) {
                setCursor(defaultCursor);
                setToolTipText("すべてのカラムを表示");
                return;
            }

            rc = getAddButtonRectangle();
            if (rc.contains(event.getPoint())) {
                setCursor(defaultCursor);
                setToolTipText("カラムを追加");
                return;
            }
            // Reached only when no button is under the pointer, so any button tooltip is cleared
            // before the level check.
            setToolTipText(null);

            // レベルの上ではポインタカーソルにする
            Integer moving = getLevel(event.getPoint());
            if (moving == null) {
                setCursor(defaultCursor);
            } else {
                setCursor(pointerCursor);
            }
        }

        /**
         * The column listener of the same marker, used only for its refreshCursor result.
         */
        private ColumnMouseAdapter colMouseAdapter;

        private Cursor defaultCursor;

        private Cursor pointerCursor;

        /**
         * Set on press and cleared on release, so a release without a press on this component is
         * ignored.
         */
        private boolean pressed;

    }

}
