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

public class RelativeFileLinkResolver extends AbstractFileLinkResolver {

	private static final String SCHEME = "file:";

	public RelativeFileLinkResolver() {
	}

	public boolean match(String url) {
		if (url == null) throw new IllegalArgumentException();

		if (AbsoluteFileLinkResolver.matchUrl(url)) return false;

		if (url.startsWith(SCHEME)) {
			return true;
		}

		return false;
	}

	public void changePath(TreeEditorContext context, TreeEditorModel model,
			ModelPath newPath, TreeNode contextNode, LinkedContent content)
			throws IOException {

		if (context == null || model == null || newPath == null || contextNode == null || content == null) throw new IllegalArgumentException();

		// An existing absolute URL is the source of truth: it is re-expressed relative to the new
		// path and prefixed with "file:".
		if (content.getAbsoluteUrl() != null)
			content.setUrl(
					new StringBuilder(SCHEME).append(newPath.getRelativePath(
							content.getAbsoluteUrl())).toString());

		// Only a link that had no absolute URL gets one, by stripping the "file:" prefix and
		// resolving the rest against the new path.
		if (content.getAbsoluteUrl() == null)
			content.setAbsoluteUrl(
					newPath.resolveRelativePath(content.getUrl().substring(SCHEME.length())));
	}

	protected File getFileFromURL(Link url) throws IOException {
		if (url == null) throw new IllegalArgumentException();

		// Reads the absolute URL that changePath fills in, not the relative text.
		URL urlObject = new URL(url.getAbsoluteURL());
		try {
			return new File(urlObject.toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
