/*
 * A FEST GuiQuery that builds a fully started TreeEditorFrame on the event dispatch thread for the
 * style dialog test. It creates a Guice injector from StyleSettingDialogTestModule, hands that
 * injector to the context's component maker, and takes the frame from the same injector. It then
 * registers ExtJSStartup, announces creation and starts the frame.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;

import org.fest.swing.edt.GuiQuery;

class StyleSettingDialogTestFrameQuery
    extends GuiQuery<TreeEditorFrame> {

    final StyleSettingDialogTest test;
    
    /**
     * {@link StyleSettingDialogTestFrameQuery}を構築します。
     */
    StyleSettingDialogTestFrameQuery(StyleSettingDialogTest owner) {
        test = owner;
    }

    /**
     * {@inheritDoc}
     * @see org.fest.swing.edt.GuiQuery#executeInEDT()
     */
    @Override
    protected TreeEditorFrame executeInEDT() {

        final NullUpdateServiceLoader loader
            = new NullUpdateServiceLoader();
        final Module module = new StyleSettingDialogTestModule(
                this, loader);
        
        final Injector injector = Guice.createInjector(module);
        // The module binds instances, so this context and the frame below are the very objects the
        // module created.
        final TreeEditorContext context = injector.getInstance(
                TreeEditorContext.class);

        context.getComponentMaker().setInjector(injector);// このコンテキストのみ
        
        final TreeEditorFrame frame
            = injector.getInstance(TreeEditorFrame.class);

        // Added before notifyFrameCreated so the listener is already registered when creation is
        // announced.
        frame.addTreeEditorFrameListener(new ExtJSStartup(frame));
        
        try {
            frame.notifyFrameCreated();
        
            frame.start(null, null, null, new DefaultFrameInitializer(),
                    null);
        } catch (final InterruptedException e) {
            // Wrapped unchecked, so the query fails instead of returning a frame whose start was
            // interrupted.
            throw new RuntimeException(e);
        }
        
        return frame;
    }

}
