package jp.drarelor.treeeditor.link.resolver;

import java.awt.Color;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.link.AbstractLinkResolver;
import jp.drarelor.treeeditor.link.LinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.link.URLPattern;

public class HttpLinkResolver extends AbstractLinkResolver implements LinkResolver, URLPattern, TextThumbnailFactory {

	public HttpLinkResolver() {
	}

	public URLPattern getURLPattern() {
		return this;
	}

	public TargetText createSummary(TreeEditorContext context, TreeEditorModel model,
			Link url, TaskStatus taskStatus, boolean fast) throws IOException {
		if(context == null || model == null || url == null || taskStatus == null) throw new IllegalArgumentException();

		taskStatus.begin("サマリを用意しています", 1, false);

		// No network access is made; the summary shows the stored URL text as is.
		DefaultText text = new DefaultText(url.getUrl(), true);

		text.setUnderline(true);
		text.setColor(Color.blue);

		taskStatus.progress();

		return text;
	}

	public TargetText createSummary(TreeEditorContext context, TreeEditorModel model,
			Link url, boolean fast) throws IOException {
		if(context == null || model == null || url == null) throw new IllegalArgumentException();

		// Reuses the task-aware version with a NullTaskStatus that discards progress.
		return createSummary(context, model, url, new NullTaskStatus(), fast);
	}

	public ThumbnailFactory getThumbnailFactory(Link url) {
		if(url == null) throw new IllegalArgumentException();

		return this;
	}

	public long getLastModified(TreeEditorContext context, TreeEditorModel model,
			Link url, LinkedContent optional) throws IOException {
		if(context == null || model == null || url == null) throw new IllegalArgumentException();

		// No timestamp is fetched for web pages, so 0 is returned.
		return 0;
	}

	public void open(TreeEditorFrame frame, LinkedContent content) throws IOException {
		if(frame == null || content == null) throw new IllegalArgumentException();

		try {
			TreeEditorContext context = frame.getContext();
			// The absolute URL is parsed as a URL, where bad syntax raises MalformedURLException,
			// then converted to a URI, where a failure is wrapped in IOException below.
			context.openSystemViewer(new URL(content.getAbsoluteUrl()).toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void changePath(TreeEditorContext context, TreeEditorModel model,
			ModelPath newPath, TreeNode contextNode, LinkedContent content)
			throws IOException {
		if(context == null || model == null || contextNode == null || newPath == null || content == null) throw new IllegalArgumentException();

		// 絶対は変えない
		content.setAbsoluteUrl(content.getUrl());
	}

	public boolean match(String url) {

		String lurl = url.toLowerCase();

		if (lurl.startsWith("http://")) return true;
		if (lurl.startsWith("https://")) return true;

		return false;
	}

}
