/*
 * Builds the search pane: a keyword field and a button on the top row, and a results table filling
 * the row below. Pressing Enter in the field and clicking the button each run their own
 * SearchAction. That action searches the frame's tree editor into the shared DefaultSearchResult
 * and selects the table's first row, or shows a message when the input has no words. previous,
 * next and requestKeywordFocus forward to components that init creates, so init must run in the
 * constructor before any of them is used.
 */
package jp.drarelor.treeeditor.plugin.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.plugin.ui.SearchResultPanel;

/**
 * 検索のためのパネル。
 */
public class SearchPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /** フレーム。 */
    private TreeEditorFrame frame;

    /** キーワード入力フィールド。 */
    private JTextField keywordField;

    /** 検索結果。 */
    private DefaultSearchResult searchResult;

    /** 検索結果表示用のテーブル。 */
    private SearchResultPanel table;

    /**
     * インスタンスを生成する。
     * @param frame フレーム
     * @exception IllegalArgumentException 引数が不正な場合
     */
    public SearchPanel(TreeEditorFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException();
        }
        this.frame = frame;
        this.keywordField = null;
        this.table = null;
        init();
    }

    /**
     * 前の検索結果を選択する。
     */
    public void previous() {
        table.previous();
    }

    /**
     * 次の検索結果を選択する。
     */
    public void next() {
        table.next();
    }

    /**
     * 入力用フィールドにフォーカスを設定する。
     */
    public void requestKeywordFocus() {
        keywordField.requestFocus();
    }

    /**
     * 初期化する。
     */
    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        c.insets = new Insets(4, 4, 4, 4);
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The field takes all spare width, while the button at gridx 1 keeps its preferred width
        // because weightx is put back to 0 below.
        c.weightx = 1;
        keywordField = new JTextField();
        keywordField.addActionListener(new SearchAction());
        layout.setConstraints(keywordField, c);
        add(keywordField);

        c.weightx = 0;
        c.gridx = 1;
        JButton button = new JButton(new SearchAction());
        layout.setConstraints(button, c);
        add(button);

        // Row 1 spans both columns and takes all spare height, so the table grows with the panel
        // while the top row keeps its height.
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        ITreeEditorPanel panel = frame.getITreeEditorPanel();
        searchResult = new DefaultSearchResult(panel);
        // The table is built on the same result object that SearchAction fills.
        table = new SearchResultPanel(panel, searchResult);
        layout.setConstraints(table, c);
        add(table);
    }

    /**
     * 検索を実行するアクション。
     */
    private class SearchAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public SearchAction() {
            // This name becomes the button's label, and SearchTest finds the button by this text.
            super("検索");
        }

        public void actionPerformed(ActionEvent event) {
            boolean found = searchResult.search(keywordField.getText());
            // False only when the input is empty or all spaces and tabs; the previous results then
            // stay unchanged.
            if (found == false) {
                JOptionPane.showMessageDialog(frame, "キーワードが入力されていません。");
                return;
            }
            table.select(0);
        }
    }
}
