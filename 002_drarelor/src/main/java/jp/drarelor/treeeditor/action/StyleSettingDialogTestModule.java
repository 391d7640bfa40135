/*
 * Guice module for the style dialog test that binds ComponentMaker, TreeEditorContext and
 * TreeEditorFrame to instances created in configure, so each lookup yields the same object.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.AbstractModule;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;

final class StyleSettingDialogTestModule
    extends AbstractModule {

    final StyleSettingDialogTestFrameQuery query;
    private final NullUpdateServiceLoader loader;

    /**
     *  StyleSettingDialogTestModuleを構築します。
     */
    StyleSettingDialogTestModule(final StyleSettingDialogTestFrameQuery owner,
            final NullUpdateServiceLoader loader) {
        query = owner;
        this.loader = loader;
    }

    /**
     * {@inheritDoc}
     * @see com.google.inject.AbstractModule#configure()
     */
    @Override
    protected void configure() {

        bind(ComponentMaker.class).toInstance(
                new ComponentMaker("conf/treeeditor.xml",
                        "sjis",
                        WidgetMaker.PLASTICXP));
        bind(TreeEditorContext.class).toInstance(new TreeEditorContext());
        // The single NullUpdateServiceLoader passed in by the query fills both constructor
        // arguments of the frame.
        bind(TreeEditorFrame.class).toInstance(
                new TreeEditorFrame(loader, loader));
    }

}
