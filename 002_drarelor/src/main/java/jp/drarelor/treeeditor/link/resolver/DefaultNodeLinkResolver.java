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

public class DefaultNodeLinkResolver extends AbstractLinkResolver implements NodeLinkResolver, URLPattern, TextThumbnailFactory {

	public DefaultNodeLinkResolver() {
	}

	public URLPattern getURLPattern() {
		return this;
	}

	public String getURL(TreeEditorModel model, TreeNode node) {
		if(model == null || node == null) throw new IllegalArgumentException();

		return new StringBuilder("node:///").append(model.getLineNumber(node)).toString();
	}

	public TargetText createSummary(TreeEditorContext context, TreeEditorModel model,
			Link url, boolean fast) throws IOException {
		if(context == null || model == null || url == null) throw new IllegalArgumentException();

		return createSummary(context, model, url, new NullTaskStatus(), fast);
	}

	public TargetText createSummary(TreeEditorContext context, TreeEditorModel model,
			Link url, TaskStatus taskStatus, boolean fast) throws IOException {
		if(context == null || model == null || url == null || taskStatus == null) throw new IllegalArgumentException();

		taskStatus.begin("サマリを用意しています", 1, false);

		// Shown when the number finds no node.
		String nodeText = "リンク先不明";

		TreeNode node = model.findNode(Integer.parseInt(url.getUrl().substring("node:///".length())));

		if(node != null) {
			nodeText = node.getText();
			RichContent content = node.getContent();
			// Only a node with empty text falls back to describing its content: an attachment or
			// image by file name, a link by its URL. Any other content leaves the empty text.
			if (nodeText.length() == 0 && content != null) {
				if (content instanceof AttachedContent) {
					nodeText = new StringBuilder("添付ファイル: ").append(((AttachedContent)content).getFilename()).toString();
				} else if (content instanceof ImageContent) {
					nodeText = new StringBuilder("画像ファイル: ").append(((ImageContent)content).getFilename()).toString();
				} else if (content instanceof LinkedContent) {
					nodeText = new StringBuilder("リンク: ").append(((LinkedContent)content).getUrl()).toString();
				}
			}
		}

		DefaultText text = new DefaultText(nodeText, true);

		text.setUnderline(true);
		text.setColor(Color.blue);

		taskStatus.progress();

		return text;
	}

	public ThumbnailFactory getThumbnailFactory(Link url) {
		if(url == null) throw new IllegalArgumentException();

		return this;
	}

	public long getLastModified(TreeEditorContext context, TreeEditorModel model,
			Link url, LinkedContent optional) throws IOException {
		if(context == null || model == null || url == null) throw new IllegalArgumentException();

		// Without linked content, or without a node on it, the time is reported as 0.
		if (optional == null) return 0;
		TreeNode node = optional.getNode();
		if (node == null) return 0;

		return node.getUpdate_time();
	}

	public void open(TreeEditorFrame frame, LinkedContent content) throws IOException {
		if(frame == null || content == null) throw new IllegalArgumentException();

		TreeNode node = content.getNode();
		// A link whose node was never attached opens nothing.
		if(node == null) return;

		frame.getITreeEditorPanel().setFocusedNode(node, true);
	}

	@Override
	public void changePath(TreeEditorContext context, TreeEditorModel model,
			ModelPath newPath, TreeNode contextNode, LinkedContent content)
			throws IOException {
		if(context == null || model == null || newPath == null || content == null) throw new IllegalArgumentException();

		if (content.getNode() != null) {
			int lineNumber = model.getLineNumber(content.getNode());
			// A negative line number makes the link point at the context node instead; if that is
			// also negative, IllegalArgumentException is thrown.
			if((lineNumber) < 0) {
				lineNumber = model.getLineNumber(contextNode);
				if (lineNumber < 0) throw new IllegalArgumentException();
			}
			content.setUrl(new StringBuilder("node:///").append(lineNumber).toString());
		}

		// Only when no node is attached is the node recovered from the number in the URL, and the
		// lookup result is stored as is.
		if (content.getNode() == null)
			content.setNode(model.findNode(
					Integer.parseInt(content.getUrl().substring("node:///".length()))));

		// Node links keep the absolute URL equal to the relative one.
		content.setAbsoluteUrl(content.getUrl());
	}

	public boolean match(String url) {
		// Matching is case-sensitive, unlike the HTTP resolver.
		if (url.startsWith("node:///")) return true;
		return false;
	}

}
