/*
 * Guice module that supplies the tree editor's component maker, context and frame as fixed
 * instances, so an injector built from it gives every caller the same objects.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import com.google.inject.AbstractModule;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;

final class FrameModule extends AbstractModule {
	final RichEditorTestFrameQuery outer;
	private final NullUpdateServiceLoader loader;

	FrameModule(final RichEditorTestFrameQuery arg, final NullUpdateServiceLoader loader) {
		super();
		this.outer = arg;
		this.loader = loader;
	}

	@Override
	protected void configure() {
		bind(ComponentMaker.class).toInstance(
				new ComponentMaker("conf/treeeditor.xml",
						"sjis", WidgetMaker.PLASTICXP));
		bind (TreeEditorContext.class).toInstance(new TreeEditorContext());
		// The same loader object fills both constructor arguments of the frame.
		bind(TreeEditorFrame.class).toInstance(new TreeEditorFrame
				(this.loader, this.loader));

	}
}
