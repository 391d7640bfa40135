/*
 * Searches the nodes of the editor's tree for whitespace-separated keywords and keeps the matching
 * nodes as a list of search items. The public search(String) call splits the input into tokens and
 * walks the whole tree from the editor's root node. It collects every node whose text contains at
 * least one token, wraps each in a DefaultSearchItem and then notifies listeners. The item
 * accessors read the list that the last successful search built.
 */
package jp.drarelor.treeeditor.plugin.search;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.plugin.ui.AbstractSearchResult;
import jp.drarelor.treeeditor.plugin.ui.DefaultSearchItem;
import jp.drarelor.treeeditor.plugin.ui.SearchItem;

public class DefaultSearchResult
    extends AbstractSearchResult
{
    private TreeEditorPanel editorPanel;
    /**
     * Rebuilt in place by each successful search; it stays empty until the first one.
     */
    private ArrayList<SearchItem> itemList;

    public DefaultSearchResult(TreeEditorPanel editorPanel)
    {
        if (editorPanel == null)
            throw new IllegalArgumentException();
        this.editorPanel = editorPanel;

        itemList = new ArrayList<SearchItem>();
    }

    public boolean search(String keyword)
    {
        if (keyword == null)
            throw new IllegalArgumentException();

        String[] keywords = parseKeywords(keyword);
        // Returning before clear() means blank input leaves the previous results and their display
        // untouched.
        if (keywords == null)
            return false;

        itemList.clear();

        TreeNode[] nodes = search(keywords);
        for (int i = 0; i < nodes.length; i++)
            itemList.add(new DefaultSearchItem(editorPanel, nodes[i]));

        // Fired only after the list is fully rebuilt, so listeners reading getItem/getItemCount
        // see the complete new result.
        notifyContentUpdated();
        return true;
    }

    @Override
    public SearchItem getItem(int index)
    {
        return itemList.get(index);
    }

    @Override
    public int getItemCount()
    {
        return itemList.size();
    }

    private TreeNode[] search(String[] keywords)
    {
        if (keywords == null)
            throw new IllegalArgumentException();

        TreeNode rootNode = editorPanel.getRootNode();
        ArrayList<TreeNode> list = new ArrayList<TreeNode>();
        search(rootNode, keywords, list);
        return list.toArray(new TreeNode[0]);
    }

    private void search(
            TreeNode node, String[] keywords, List<TreeNode> resultList)
    {
        if ((node == null) || (keywords == null) || (resultList == null))
            throw new IllegalArgumentException();

        boolean contains = false;
        for (int i = 0; i < keywords.length; i++)
        {
            String keyword = keywords[i];
            // OR semantics with case-sensitive substring matching: with keywords ["foo", "bar"], a
            // node whose text is "a bar" matches and "FOO" does not.
            if (node.getText().contains(keyword))
                contains = true;
        }
        if (contains)
            resultList.add(node);

        // Pre-order recursion, so results come out parent before children and siblings in child
        // order.
        for (int i = 0; i < node.getChildrenCount(); i++)
            search(node.getChild(i), keywords, resultList);
    }

    private String[] parseKeywords(String keyword)
    {
        if (keyword == null)
            throw new IllegalArgumentException();

        // Spaces and tabs separate tokens, and runs of them are collapsed: " foo\t bar " gives
        // ["foo", "bar"], while "  " gives no tokens and so returns null.
        StringTokenizer tokenizer = new StringTokenizer(keyword, " \t");
        if (tokenizer.countTokens() == 0)
            return null;

        String[] ret = new String[tokenizer.countTokens()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = tokenizer.nextToken();

        return ret;
    }
}
