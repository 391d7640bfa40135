/*
 * Builds and starts the tree editor frame on the Swing event thread as a FEST GuiQuery, so
 * OPMLTest.setUp gets the finished frame from GuiActionRunner.execute. A Guice injector made from
 * FrameModule supplies the context and the frame. The context's component maker receives the
 * injector before the frame is fetched. The ApplicationManager's JSStartup listeners are added to
 * the frame, then one ExtJSStartup. Only after that is the frame notified and started.
 */
package jp.drarelor.beitel.app.opml;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;

import jp.drarelor.treeeditor.ApplicationManager;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;
import jp.drarelor.treeeditor.js.JSStartup;
import jp.drarelor.updater.UpdateService;

import org.fest.swing.edt.GuiQuery;

class FrameQuery extends GuiQuery<TreeEditorFrame> {

	final OPMLTest test;

	private final UpdateService updateService;

	/**
	 * アプリケーションの設置先フォルダのパス
	 */
	private final File appsDir;

	FrameQuery(OPMLTest test, UpdateService service, File file) {
		this.test = test;
		this.updateService = service;
		this.appsDir = file;
	}

	@Override
	protected TreeEditorFrame executeInEDT() {

		NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
		final Injector injector = Guice.createInjector(new FrameModule(this, loader));

		// 先に登録
		TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
		// The injector is handed to the component maker before the frame is fetched and before any
		// listener is added.
		context.getComponentMaker().setInjector(injector);

		TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);

		ApplicationManager appManager = new ApplicationManager(this.updateService, this.appsDir);
		JSStartup[] startups = appManager.prepareApps(frame);

		for (int i = 0; i < startups.length; i++) {
			frame.addTreeEditorFrameListener(startups[i]);
		}
		// The ExtJSStartup is added after every startup from prepareApps, so it is the last
		// listener registered.
		frame.addTreeEditorFrameListener(new ExtJSStartup(frame));

		try {
			// 起動
			frame.notifyFrameCreated();

			// Every start argument except the DefaultFrameInitializer is null.
			frame.start(null, null, null, new DefaultFrameInitializer(), null);

		} catch (InterruptedException e) {
			// The interruption is rethrown unchecked, so it reaches GuiActionRunner.execute and
			// setUp fails instead of getting a half-started frame.
			throw new RuntimeException(e);
		}
		
		return frame;
	}
}
