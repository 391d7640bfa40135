/*
 * A JTree view of a PackageTreeModel: package definitions are branches, and version nodes are
 * leaves drawn as check boxes. Clicking exactly on a leaf's check box starts an edit through
 * PackageTreeEditor. The toggle then commits at once and reaches the node as a Boolean user
 * object. Releasing the space key toggles the selected leaf directly. Any other kind of node is
 * drawn by the default tree renderer and cannot be edited.
 */
package jp.drarelor.updater.ui.internal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PackageTree extends JTree {

    public PackageTree(PackageTreeModel model) {
        super(model);

        // The root node only groups definitions. Root handles stay visible so that each top-level
        // definition can still be expanded.
        setRootVisible(false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setCellRenderer(new PackageTreeRenderer());
        setCellEditor(new PackageTreeEditor());
        // Without this, JTree never consults the editor, and mouse clicks could not toggle a check
        // box.
        setEditable(true);

        // Space toggles only a selected PackageNode. Branch rows and an empty selection are
        // ignored.
        addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {

                    TreePath path = getSelectionPath();
                    if (path == null) {
                        return;
                    }

                    Object node = path.getLastPathComponent();

                    if (node instanceof PackageTreeModel.PackageNode) {
                        PackageTreeModel.PackageNode packageNode = (PackageTreeModel.PackageNode) node;
                        packageNode.setSelected(!packageNode.isSelected());
                    }
                }                
            }

        });
    }

    /**
     * Draws PackageNode rows with one shared CheckBoxPanel that is reconfigured for each row. All
     * other rows go to a DefaultTreeCellRenderer.
     */
    protected class PackageTreeRenderer implements TreeCellRenderer {
        
        private DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
        private CheckBoxPanel checkBoxRenderer = new CheckBoxPanel();

        private Color selectionForeground, selectionBackgorund,
            textForeground, textBackgorund;

        public PackageTreeRenderer() {

            // A missing look-and-feel key is treated as false rather than unboxing null.
            Boolean drawsFocusBorderAroundIcon = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");

            checkBoxRenderer.setFocusPainted((drawsFocusBorderAroundIcon != null) && (drawsFocusBorderAroundIcon));

            Font font = UIManager.getFont("Tree.font");

            if (font != null) {
                checkBoxRenderer.setFont(font);
            }

            // The colours are read once when the renderer is built.
            selectionForeground = UIManager.getColor("Tree.selectionForeground");
            selectionBackgorund = UIManager.getColor("Tree.selectionBackground");
            textForeground = UIManager.getColor("Tree.textForeground");
            textBackgorund = UIManager.getColor("Tree.textBackground");
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            Component component;

            if (value instanceof PackageTreeModel.PackageNode) {

                PackageTreeModel.PackageNode versionNode = (PackageTreeModel.PackageNode) value;

                // JTree's convertValueToText uses the node's toString, which for a PackageNode is
                // its version string.
                String text = convertValueToText(
                    value, selected, expanded, leaf, row, hasFocus);

                checkBoxRenderer.setText(text);
                checkBoxRenderer.setSelected(versionNode.isSelected());
                // Resolves to the enclosing tree's isEnabled, so a disabled tree draws disabled
                // check boxes.
                checkBoxRenderer.setEnabled(isEnabled());

                // Swaps in the selection colours so that a check box row matches the look of
                // default-rendered selected rows.
                if (selected) {
                    checkBoxRenderer.setForeground(selectionForeground);
                    checkBoxRenderer.setBackground(selectionBackgorund);
                } else {
                    checkBoxRenderer.setForeground(textForeground);
                    checkBoxRenderer.setBackground(textBackgorund);
                }

                component = checkBoxRenderer;

            } else {
                component = defaultRenderer.getTreeCellRendererComponent(
                    tree, value, selected, expanded, leaf, row, hasFocus);
            }            

            return component;
        }

        public JCheckBox getCheckBox() {
            return this.checkBoxRenderer.getCheckBox();
        }

        public CheckBoxPanel getCheckBoxRenderer() {
            return checkBoxRenderer;
        }

    }

    /**
     * Edits a version leaf by handing back its own renderer's check box panel. Each toggle ends
     * the edit at once, so one click commits.
     */
    protected class PackageTreeEditor extends AbstractCellEditor implements TreeCellEditor {

        /**
         * A separate renderer instance, so the panel being edited is not the same object the tree
         * is painting other rows with.
         */
        private PackageTreeRenderer renderer = new PackageTreeRenderer();

        public Component getTreeCellEditorComponent(JTree tree, Object value,
                boolean isSelected, boolean expanded, boolean leaf, int row) {
           
           Component editor = renderer.getTreeCellRendererComponent(tree, value,
                isSelected, expanded, leaf, row, true);

           // Any check change calls stopCellEditing. JTree then passes getCellEditorValue to the
           // model, which sets it as the node's user object.
           if (editor instanceof CheckBoxPanel) {
               ((CheckBoxPanel) editor).getCheckBox().addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        stopCellEditing();
                    }
               });
           }

           return editor;
        }

        /**
         * Returns a Boolean, the only user object type that PackageNode.setUserObject accepts.
         */
        public Object getCellEditorValue() {
            JCheckBox checkBox = renderer.getCheckBox();
            return checkBox.isSelected();
        }

        /**
         * Only mouse events can start an edit. The click must land on the check box itself within
         * a PackageNode row. For example, with row bounds at x=40, y=20, a click at (45,27) is
         * tested at (5,7) inside the panel.
         */
        public boolean isCellEditable(EventObject event) {
            boolean returnValue = false;

            if (event instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) event;
                TreePath path = getPathForLocation(me.getX(), me.getY());

                if (path != null) {
                    Rectangle rect = getPathBounds(path);
                    Component rendererComponent = renderer.getCheckBoxRenderer();

                    // The shared panel may still be sized and laid out for another row. Without
                    // this step, getComponentAt would hit-test against a stale layout.
                    rendererComponent.setSize(rect.width, rect.height);
                    rendererComponent.doLayout();

                    Point p = new Point(me.getPoint());
                    p.translate(-rect.x, -rect.y);

                    Component hitComponent = rendererComponent.getComponentAt(p);

                    Object node = path.getLastPathComponent();

                    if ((node instanceof PackageTreeModel.PackageNode) && (hitComponent instanceof JCheckBox)) {
                        returnValue = true;
                    }
                }
            }

            return returnValue;
        }
    }
}
