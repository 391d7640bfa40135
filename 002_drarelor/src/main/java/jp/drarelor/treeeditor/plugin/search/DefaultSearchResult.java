/*
 * Keeps the result list of a keyword search over the editor's node tree. search(String) splits the
 * input on spaces and tabs, then walks the tree depth-first from the root node. It collects each
 * node whose text contains any of the words and wraps each match in a DefaultSearchItem before
 * notifying. getItem and getItemCount read the list that the last successful search left behind.
 * The list is replaced only by a search with at least one word, so blank input keeps the earlier
 * results.
 */
package jp.drarelor.treeeditor.plugin.search;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.plugin.ui.AbstractSearchResult;
import jp.drarelor.treeeditor.plugin.ui.DefaultSearchItem;
import jp.drarelor.treeeditor.plugin.ui.SearchItem;

/**
 * 文書検索のための検索結果。
 */
public class DefaultSearchResult extends AbstractSearchResult {

    /** 対象となるツリーエディタ。 */
    private ITreeEditorPanel editorPanel;

    /** 検索結果を格納するリスト。 */
    private ArrayList<SearchItem> itemList;

    /**
     * インスタンスを生成する。
     * @param editorPanel ツリーエディタ
     * @exception IllegalArgumentException 引数が不正な場合
     */
    public DefaultSearchResult(ITreeEditorPanel editorPanel) {
        if (editorPanel == null) {
            throw new IllegalArgumentException();
        }
        this.editorPanel = editorPanel;
        this.itemList = new ArrayList<>();
    }

    /**
     * 指定したキーワードで検索する。
     * @param keyword キーワード。スペースで区切って複数指定した場合は、
     * そのいずれかを含む文書が選択される。
     * @return 検索できた場合はtrue、キーワードが無効の場合はfalse
     */
    public boolean search(String keyword) {
        if (keyword == null) {
            throw new IllegalArgumentException();
        }
        // A null result means the input was empty or held only spaces and tabs; returning here,
        // before clear(), leaves the earlier result list as it was.
        String[] keywords = parseKeywords(keyword);
        if (keywords == null) {
            return false;
        }

        this.itemList.clear();
        TreeNode[] nodes = search(keywords);
        for (int i = 0; i < nodes.length; i++) {
            itemList.add(new DefaultSearchItem(editorPanel, nodes[i]));
        }
        // Runs only after every item has been added, so getItemCount already returns the new size
        // when this is called.
        notifyContentUpdated();
        return true;
    }

    /**
     * 指定した番号のアイテムを取得する。
     * @param index アイテム番号
     * @return アイテム
     */
    public SearchItem getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getItemCount() - 1.
        return this.itemList.get(index);
    }

    /**
     * アイテム数を取得する。
     * @return アイテム数
     */
    public int getItemCount() {
        return this.itemList.size();
    }

    /**
     * 指定したキーワードで検索する。
     * @param keywords キーワード
     * @return マッチするノード
     * @exception IllegalArgumentException 引数が不正な場合
     */
    private TreeNode[] search(String[] keywords) {
        if (keywords == null) {
            throw new IllegalArgumentException();
        }

        TreeNode rootNode = editorPanel.getRootNode();
        ArrayList<TreeNode> list = new ArrayList<>();
        search(rootNode, keywords, list);
        // The array keeps the order in which the walk visited the nodes.
        return list.toArray(new TreeNode[0]);
    }

    /**
     * 指定したノード以下のノードを探索する。
     * @param node ノード
     * @param keywords キーワード
     * @param resultList 検索結果を格納するリスト。
     * いずれかのキーワードを含むノードがリストに追加される。
     * @exception IllegalArgumentException 引数が不正な場合
     */
    private void search(TreeNode node, String[] keywords, List<TreeNode> resultList) {
        if (node == null || keywords == null || resultList == null) {
            throw new IllegalArgumentException();
        }

        // The flag makes a node that contains several of the words get added only once. Matching
        // is a case-sensitive substring test, for example the word "ド2" matches the text "ノード2a".
        boolean contains = false;
        for (int i = 0; i < keywords.length; i++) {
            String keyword = keywords[i];
            if (node.getText().contains(keyword)) {
                contains = true;
            }
        }
        if (contains) {
            resultList.add(node);
        }
        // The node is tested before its children, and the children are visited in index order.
        // Results therefore come out in pre-order, with each parent ahead of its subtree.
        for (int i = 0; i < node.getChildrenCount(); i++) {
            search(node.getChild(i), keywords, resultList);
        }
    }

    /**
     * キーワードを解析する。
     * @param keyword キーワード。スペースで区切って複数指定した場合は、
     * 全ての単語に対するキーワード配列として返す。
     * @return 単語の配列。キーワードが指定されていない場合はnull
     * @exception IllegalArgumentException 引数が不正な場合
     */
    private String[] parseKeywords(String keyword) {
        if (keyword == null) {
            throw new IllegalArgumentException();
        }
        // Only ASCII space and tab separate words, so " a\tb  c" gives {"a", "b", "c"}, while a
        // full-width space stays inside a word.
        StringTokenizer tokenizer = new StringTokenizer(keyword, " \t");
        if (tokenizer.countTokens() == 0) {
            return null;
        }
        String[] ret = new String[tokenizer.countTokens()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = tokenizer.nextToken();
        }
        return ret;
    }
}
