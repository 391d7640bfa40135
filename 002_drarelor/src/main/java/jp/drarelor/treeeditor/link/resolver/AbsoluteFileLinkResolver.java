package jp.drarelor.treeeditor.link.resolver;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.link.LinkedContent;

public class AbsoluteFileLinkResolver extends AbstractFileLinkResolver {

	public AbsoluteFileLinkResolver() {
	}

	/**
	 * ローカルファイルのURLとしてあり得る形式のURLか調べて返す。
	 * @param url
	 * @return
	 */
	public static boolean matchUrl(String url) {
		if (url == null) throw new IllegalArgumentException();

		if (url.startsWith("file://"))  {
			return true;
		}

		return false;
	}

	public boolean match(String url) {
		if (url == null) throw new IllegalArgumentException();

		return matchUrl(url);
	}

	public void changePath(TreeEditorContext context, TreeEditorModel model,
			ModelPath newPath, TreeNode contextNode, LinkedContent content)
			throws IOException {

		if (context == null || model == null || contextNode == null || newPath == null || content == null) throw new IllegalArgumentException();

		// 絶対は変えない
		content.setAbsoluteUrl(content.getUrl());
	}

	protected File getFileFromURL(Link url) throws IOException {
		if (url == null) throw new IllegalArgumentException();

		// Bad URL text raises MalformedURLException, which is an IOException, and a
		// URISyntaxException from toURI is wrapped as IOException below.
		URL urlObject = new URL(url.getAbsoluteURL());
		try {
			return new File(urlObject.toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
