/*
 * Shows a label and a combo box of fixed pixel sizes that edits the context's thumbnail size. The
 * combo box is built with the context's current size preselected, and only then is the listener
 * attached. After that, each selection writes the size to the context, saves the config and
 * repaints the frame.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * サムネイルサイズ設定フォーム
 */
public class ThumbnailSizeBox extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Sizes are in ascending order. A context size that is not in this list leaves the combo box
     * on its first entry, 50px, because the box selects the first item added.
     */
    private static final int[] SIZE_LIST = new int[] {
            50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 600, 768, 864, 1024, 1050, 1200, 1500, 2000, 2400 };

    // コンテキスト
    private TreeEditorContext context;
    // フレーム
    private TreeEditorFrame frame;
    // コンボボックス
    private JComboBox comboBox;

    /**
     * コンストラクターです。
     */
    @Inject
    public ThumbnailSizeBox(TreeEditorContext context, TreeEditorFrame frame) {
        // The layout comes from a static method because instance members cannot be used before the
        // superclass constructor runs.
        super(getDefaultLayout());
        this.context = context;
        this.frame = frame;
        // createComboBox, which init calls next, sets this field, and the listener reads it on
        // every change.
        this.comboBox = null;
        init();
    }

    private static FlowLayout getDefaultLayout() {
        FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
        layout.setVgap(2);
        layout.setAlignOnBaseline(true);
        return layout;
    }

    /**
     * Capping the maximum at the preferred size keeps a layout that honors maximum sizes from
     * stretching the panel.
     */
    @Override
    public Dimension getMaximumSize() {
        return super.getPreferredSize();
    }

    private void init() {
        // ラベル
        add(new JLabel("画像サイズ"));
        // 値を選択させるコンボボックス
        add(createComboBox());
    }

    private JComboBox createComboBox() {
        JComboBox comboBox = new JComboBox();
        for(int i = 0; i < SIZE_LIST.length; i++) {
            int size = SIZE_LIST[i];
            comboBox.addItem(new ItemObject(size));
        }
        // This runs before the listener is added, so choosing the initial item neither saves the
        // config nor repaints the frame.
        for(int i = 0; i < comboBox.getItemCount(); i++) {
            ItemObject item = (ItemObject)comboBox.getItemAt(i);
            if(item.getSize() == this.context.getThumbnailSize()) {
                // 一致するサイズ値を選択
                comboBox.setSelectedItem(item);
            }
        }
        // コンボボックス保存
        this.comboBox = comboBox;
        // リスナー追加
        comboBox.addItemListener(new ItemListenerImpl());
        // コンボボックス
        return comboBox;
    }

    /**
     * toString makes a size show in the combo box as, for example, "768px", while getSize keeps
     * the plain number.
     */
    private class ItemObject {

        private int size;

        public ItemObject( int size ) {
            this.size = size;
        }

        public int getSize() {
            return this.size;
        }

        @Override
        public String toString() {
            return this.size + "px";
        }
    }

    /**
     * アイテムリスナークラス。コンボボックスの内容が変更された場合に呼びだされます。
     */
    private class ItemListenerImpl implements ItemListener {

        /**
         * コンストラクター
         */
        public ItemListenerImpl() {}

        /**
         * The handler reads the combo's current selection instead of the event's item. So both the
         * deselect event and the select event of one change apply the newly selected size.
         */
        @Override
        public void itemStateChanged(ItemEvent event) {
            ItemObject selectedItem = (ItemObject)ThumbnailSizeBox.this.comboBox.getSelectedItem();
            if(selectedItem == null) {
                return;
            }

            // サムネイルのサイズを変更
            context.setThumbnailSize(selectedItem.getSize());
            // コンフィグファイルを保存
            context.saveConfig();
            // フレームの再描画
            frame.repaint();
        }
    }
}
