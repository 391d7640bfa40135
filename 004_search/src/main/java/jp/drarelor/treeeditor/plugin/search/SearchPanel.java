/*
 * Lays out a search panel with a keyword field and a button on the first row and a result table
 * beneath them. The field (on Enter) and the button each trigger a SearchAction. That action runs
 * the search on a DefaultSearchResult shared with the table, then selects the first row. previous,
 * next and requestKeywordFocus delegate to the components created in init, which the constructor
 * always runs.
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

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.plugin.ui.SearchResultPanel;

public class SearchPanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    private TreeEditorFrame frame;
    private JTextField keywordField;
    private DefaultSearchResult searchResult;
    private SearchResultPanel table;

    public SearchPanel(TreeEditorFrame frame)
    {
        if (frame == null)
            throw new IllegalArgumentException();

        this.frame = frame;
        // These are assigned by init() at the end of the constructor, and the public methods
        // dereference them without checks.
        keywordField = null;
        table = null;
        init();
    }

    public void previous()
    {
        table.previous();
    }

    public void next()
    {
        table.next();
    }

    public void requestKeywordFocus()
    {
        keywordField.requestFocus();
    }

    private void init()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(layout);

        c.insets = new Insets(4, 4, 4, 4);

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This overrides the 0.0 set above, so the text field absorbs all spare horizontal width.
        c.weightx = 1.0;
        keywordField = new JTextField();
        keywordField.addActionListener(new SearchAction());
        layout.setConstraints(keywordField, c);
        add(keywordField);

        // Reset so the button column keeps its preferred width instead of sharing the extra space.
        c.weightx = 0.0;
        c.gridx = 1;
        JButton button = new JButton(new SearchAction());
        layout.setConstraints(button, c);
        add(button);

        // The result table spans both columns, and weighty 1.0 gives it all remaining vertical
        // space.
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        TreeEditorPanel panel = frame.getTreeEditorPanel();
        // The same instance feeds the table and SearchAction, so a search refreshes the table
        // through the result's update notification.
        searchResult = new DefaultSearchResult(panel);
        table = new SearchResultPanel(panel, searchResult);
        layout.setConstraints(table, c);
        add(table);
    }

    private class SearchAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public SearchAction()
        {
            super("検索");
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            // False only when the field holds no non-blank token; a search with zero hits still
            // returns true.
            boolean searched = searchResult.search(keywordField.getText());
            if (!searched)
            {
                JOptionPane.showMessageDialog(frame,
                        "キーワードが入力されていません。");
                return;
            }

            // Reached only after a successful search, and requests row 0, the first match in tree
            // pre-order.
            table.select(0);
        }
    }
}
