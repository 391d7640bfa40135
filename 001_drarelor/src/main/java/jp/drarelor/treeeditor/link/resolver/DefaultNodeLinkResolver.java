package jp.drarelor.treeeditor.link.resolver;

import java.awt.Color;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.link.AbstractLinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.link.URLPattern;

/**
 * ノードを表す内部リンクを処理する実装です。<br>
 * ノードとは、TreeNode のことです。<br>
 */
public class DefaultNodeLinkResolver extends AbstractLinkResolver implements NodeLinkResolver, URLPattern, TextThumbnailFactory{

    /**
     * {@inheritDoc} <br>
     * @return これ自身
     */
    @Override
    public URLPattern getURLPattern() {
        return this;
    }

    /**
     * {@inheritDoc} <br>
     * node:/// + (行番号) の形になります。<br>
     * @param model TreeEditorModel
     * @param node 選択されたノード
     * @return node:/// + (行番号)
     */
    @Override
    public String getURL(TreeEditorModel model, TreeNode node) {
        if (model == null || node == null)
            throw new IllegalArgumentException();

        // The URL holds the node's current line number, so it goes stale when nodes move.
        // changePath rebuilds it from the node.
        return "node:///" + model.getLineNumber(node);
    }

    /**
     * {@inheritDoc} <br>
     * NullTaskStatus を使って処理します。<br>
     * @param context コンテキスト
     * @param model 作業対象モデル
     * @param url createSummary を行う URL
     * @param fast 速度を優先するときに true
     * @return 変換結果の Summary
     * @throws IOException I/O エラーが発生した場合
     */
    @Override
    public TargetText createSummary(TreeEditorContext context, TreeEditorModel model, Link url, boolean fast) throws IOException {
        
        if (context == null || model == null || url == null)
            throw new IllegalArgumentException();

        return createSummary(context, model, url, new NullTaskStatus(), fast);
    }

    /**
     * {@inheritDoc} <br>
     * @param context コンテキスト 
     * @param model 作業対象モデル
     * @param url createSummary を行う URL
     * @param taskStatus ユーザーにタスクの進行状況を表示する ui コンポーネント
     * @param fast 速度を優先するときに true
     * @return 青の下線付きテキスト
     * @throws IOException I/O エラーが発生した場合
     */
    @Override
    public TargetText createSummary(TreeEditorContext context, TreeEditorModel model, Link url, TaskStatus taskStatus, boolean fast) throws IOException {
        if (context == null || model == null || url == null || taskStatus == null)
            throw new IllegalArgumentException();

        taskStatus.begin("\u30b5\u30de\u30ea\u3092\u7528\u610f\u3057\u3066\u3044\u307e\u3059", 1, false);

        String text = "\u30ea\u30f3\u30af\u5148\u4e0d\u660e";
        TreeNode node = model.findNode(Integer.parseInt(url.getUrl().substring("node:///".length())));
        if (node != null) {
            text = node.getText();

            // テキストがない場合はコンテントの性質から適当に作る
            RichContent content = node.getContent();
            // Text is only made up for nodes whose own text is empty. Content of any other kind
            // leaves the summary as an empty string.
            if (text.length() == 0 && content != null) {
                if (content instanceof AttachedContent) {
                    AttachedContent ac = (AttachedContent) content;
                    text = "\u6dfb\u4ed8\u30d5\u30a1\u30a4\u30eb: " + ac.getFilename();
                }
                else if (content instanceof ImageContent) {
                    ImageContent ic = (ImageContent) content;
                    text = "\u753b\u50cf\u30d5\u30a1\u30a4\u30eb: " + ic.getFilename();
                }
                else if (content instanceof LinkedContent) {
                    LinkedContent lc = (LinkedContent) content;
                    text = "\u30ea\u30f3\u30af: " + lc.getUrl();
                }
            }
        }

        // 青の下線つき
        DefaultText summary = new DefaultText(text, true);
        summary.setUnderline(true);
        summary.setColor(Color.blue);
        
        // One progress step, matching the total of 1 passed to begin.
        taskStatus.progress();
        return summary;
    }

    /**
     * {@inheritDoc} <br>
     * @return これ自身を返します。
     */
    @Override
    public ThumbnailFactory getThumbnailFactory(Link url) {
        if (url == null)
            throw new IllegalArgumentException();
        
        return this;
    }

    /**
     * {@inheritDoc} <br>
     * LinkedContent#node の update_time を返します。<br>
     * @param context コンテキスト 
     * @param model モデル
     * @param url URL
     * @param optional LinkedContent、null またはノードがない場合は常に 0 を返します
     */
    @Override
    public long getLastModified(TreeEditorContext context, TreeEditorModel model, Link url, LinkedContent optional) throws IOException {
        if (context == null || model == null || url == null)
            throw new IllegalArgumentException();
        // The time comes from the node held by the LinkedContent, not from the URL, so url is only
        // checked for null.
        if (optional == null)
            return 0;
        TreeNode node = optional.getNode();
        if (node == null)
            return 0;

        return node.getUpdate_time();
    }

    /**
     * {@inheritDoc} <br>
     * リンク先のノードをエディタで選択します。<br>
     * @param frame TreeEditorFrame
     * @param content リンク先を表す LinkedContent
     * @throws IOException I/O エラーが発生した場合
     */
    @Override
    public void open(TreeEditorFrame frame, LinkedContent content) throws IOException {
        if (frame == null || content == null)
            throw new IllegalArgumentException();

        TreeNode node = content.getNode();
        if (node == null)
            return; // ノードが見つからない

        // Ancestors are expanded before focusing so the focused node sits on an open branch.
        TreeNodeUtil.expandAncestors(frame.getITreeEditorPanel().getModel(), node);
        frame.getITreeEditorPanel().setFocusedNode(node, true);
    }

    /**
     * {@inheritDoc} <br>
     * ノードの実体があればその行番号で URL を更新し、
     * なければ URL からノードの実体を取得します。<br>
     * @param context コンテキスト
     * @param model モデル
     * @param newPath ModelPath
     * @param contextNode リンク先がモデルにない場合に代わりに使う TreeNode
     * @param content  LinkedContent
     * @throws IOException I/O エラーが発生した場合
     */
    @Override
    public void changePath(TreeEditorContext context, TreeEditorModel model, ModelPath newPath, TreeNode contextNode, LinkedContent content) throws IOException {
        if (context == null || model == null || newPath == null || content == null)
            throw new IllegalArgumentException();

        // A node reference takes priority over the stored URL, because its line number may have
        // changed since the URL was written.
        if (content.getNode() != null) { // url は無視してノードの内部状態を優先して対応する
            int line = model.getLineNumber(content.getNode());
            // A negative line means the model does not contain the node. If contextNode is not in
            // the model either, the call fails.
            if (line < 0) { // 存在しないノード、contextNode を暫定的にリンク先にする
                line = model.getLineNumber(contextNode);
                if(line < 0)
                    throw new IllegalArgumentException(); // モデルに contextNode も含まれていない
            }

            content.setUrl("node:///" + line);
        }

        // Only reached when no node reference exists. The URL must then be a number after the
        // prefix, or parsing throws. findNode may return null, so the node stays unset.
        if (content.getNode() == null) { // url からノードの実体を取得
            content.setNode(model.findNode(Integer.parseInt(content.getUrl().substring("node:///".length()))));
        }
        // For node links the absolute URL is always the same string as the URL.
        content.setAbsoluteUrl(content.getUrl());
    }

    /**
     * {@inheritDoc} <br>
     * @param url リンクアドレス
     * @return url が "node:///" から始まる場合に true
     */
    @Override
    public boolean match(String url) {
        // Uses the same prefix that getURL builds, so every URL made by getURL matches here.
        if (url.startsWith("node:///"))
            return true;

        return false;
    }
}
