/*
 * Guice module that binds the component maker, the editor context and the frame to single
 * instances created when configure runs, so every injection of these types gets the same object.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import com.google.inject.AbstractModule;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;

final class TreeEditorModule extends AbstractModule {
    /**
     * Loader supplied by the caller; the test's setUp passes a NullUpdateServiceLoader.
     */
    private final NullUpdateServiceLoader loader;

    TreeEditorModule(NullUpdateServiceLoader loader) {
        this.loader = loader;
    }

    protected void configure() {
        // Built from a configuration path, an encoding name and the PLASTICXP widget style.
        bind(ComponentMaker.class).toInstance(new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));
        bind(TreeEditorContext.class).toInstance(new TreeEditorContext());
        // The same loader is passed as both constructor arguments of the frame.
        bind(TreeEditorFrame.class).toInstance(new TreeEditorFrame(loader, loader));
    }
}
