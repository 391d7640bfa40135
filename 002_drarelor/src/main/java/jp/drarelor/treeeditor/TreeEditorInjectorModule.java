/*
 * Guice module that binds single prebuilt instances of the component maker, a new editor context
 * and the editor frame. Every request for these types from one injector therefore returns the same
 * object.
 */
package jp.drarelor.treeeditor;

import com.google.inject.AbstractModule;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;

final class TreeEditorInjectorModule extends AbstractModule {

	final TreeEditorTestClosure query;
	private final NullUpdateServiceLoader loader;

	TreeEditorInjectorModule(TreeEditorTestClosure q, NullUpdateServiceLoader loader) {
		this.query = q;
		this.loader = loader;
	}

	@Override
	protected void configure() {
        bind(ComponentMaker.class).toInstance(
            new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));
        bind(TreeEditorContext.class).toInstance(new TreeEditorContext());
        // The same loader object is passed as both constructor arguments of the frame.
        bind(TreeEditorFrame.class).toInstance(new TreeEditorFrame(loader, loader));
	}
}
