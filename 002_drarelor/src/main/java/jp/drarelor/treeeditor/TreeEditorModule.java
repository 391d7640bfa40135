/*
 * Guice module that binds a component maker, a context and a frame as fixed instances. It builds
 * them inside configure, so each injector created from a new module gets fresh objects, and Guice
 * injects members into bound instances when the injector is created.
 */
package jp.drarelor.treeeditor;

import com.google.inject.AbstractModule;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.updater.UpdateService;

final class TreeEditorModule extends AbstractModule
{
	private final UpdateServiceLoader updateServiceLoader;
	private final UpdateService updateService;
	
	TreeEditorModule(
			UpdateServiceLoader updateServiceLoader,
			UpdateService updateService)
	{
		super();
		this.updateServiceLoader =
			updateServiceLoader;
		this.updateService =
			updateService;
	}
	
	@Override
	protected void configure() 
	{
		// Reads its layout from conf/treeeditor.xml with the sjis charset.
		bind(ComponentMaker.class).toInstance(
				new ComponentMaker("conf/treeeditor.xml", "sjis",
						WidgetMaker.PLASTICXP));
		bind(TreeEditorContext.class).toInstance(
				new TreeEditorContext());
		// The frame is built directly with the update loader and service, so only its members, not
		// its constructor, are injected.
		bind(TreeEditorFrame.class).toInstance(
				new TreeEditorFrame(this.updateServiceLoader, this.updateService));
	}
}
