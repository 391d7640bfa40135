/*
 * Base for resolvers that map a link to a local File; subclasses supply only getFileFromURL. The
 * final methods here use that File to build a thumbnail, read the file's modification time and
 * open the file in the system viewer. The object is its own URL pattern and thumbnail factory, so
 * one instance serves the resolver, pattern and thumbnail roles.
 */
package jp.drarelor.treeeditor.link.resolver;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.link.AbstractLinkResolver;
import jp.drarelor.treeeditor.link.ImageThumbnailFactory;
import jp.drarelor.treeeditor.link.LinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.link.URLPattern;

abstract public class AbstractFileLinkResolver extends AbstractLinkResolver implements LinkResolver, URLPattern, ImageThumbnailFactory {

	/**
	 * Size passed to the context's file thumbnail factory for existing files; a missing file gets
	 * a fixed 100 by 16 text image instead.
	 */
	private static final Dimension DEFAULT_THUMBNAIL_SIZE = new Dimension(200, 200);

	public AbstractFileLinkResolver() {
	}

	public final URLPattern getURLPattern() {
		return this;
	}

	public final ThumbnailFactory getThumbnailFactory(Link url) {
		if(url == null) throw new IllegalArgumentException();

		return this;
	}

	public final TargetImage createThumbnail(TreeEditorContext context, TreeEditorModel model,
			Link url, TaskStatus taskStatus, boolean fast) throws IOException {
		if(context == null || model == null || url == null || taskStatus == null) throw new IllegalArgumentException();

		// One step is announced, but progress is reported only after the file is found to exist,
		// so a missing file returns without completing the step.
		taskStatus.begin("サムネイルを取得しています", 1, true);

		File f = getFileFromURL(url);
		// A missing file is not an error: it yields an image reading "Not found", still marked
		// valid.
		if (!f.exists()) return new TextImage("Not found", new Dimension(100, 16), true);

		taskStatus.progress();

		InputStream in = null;
		try {
			in = new FileInputStream(f);
			// The raw file stream is closed in the finally block whether the factory returns or
			// throws.
			return context.getFileThumbnailFactoryManager().createThumbnail(f.getName(), new BufferedInputStream(in), DEFAULT_THUMBNAIL_SIZE);
		} finally {
			TreeNodeDataManager.close(in);
			in = null;
		}
	}

	public TargetImage createThumbnail(TreeEditorContext context, TreeEditorModel model,
			Link url, boolean fast) throws IOException {
		if(context == null || model == null || url == null) throw new IllegalArgumentException();

		// Delegates with a NullTaskStatus so that callers without a progress display reuse the
		// task-aware version.
		return createThumbnail(context, model, url, new NullTaskStatus(), fast);
	}

	public final long getLastModified(TreeEditorContext context, TreeEditorModel model,
			Link url, LinkedContent optional) throws IOException {
		if(context == null || model == null || url == null) throw new IllegalArgumentException();

		File f = getFileFromURL(url);
		// -1 marks a missing file, kept apart from the 0 that File.lastModified gives when the
		// time cannot be read.
		if (!f.exists()) return -1;
		return f.lastModified();
	}

	public final void open(TreeEditorFrame frame, LinkedContent content) throws IOException {
		if(frame == null || content == null) throw new IllegalArgumentException();

		// Rebuilds a Link from the content's relative and absolute URLs so that the same
		// getFileFromURL used for thumbnails locates the file.
		Link url = new Link(content.getUrl(), content.getAbsoluteUrl());
		TreeEditorContext context = frame.getContext();
		context.openSystemViewer(getFileFromURL(url));
	}

	/**
	 * Must return a non-null File or throw IOException, since the callers above call exists and
	 * getName on the result directly.
	 */
	protected abstract File getFileFromURL(Link url) throws IOException;
}
