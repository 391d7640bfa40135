/*
 * Connects an ApplicationHandler to the macOS application object. The register method wraps the
 * handler in an OpenFilesHandler adapter and installs it, and each open-files event then passes
 * its file list straight to the handler.
 */
package jp.drarelor.appletk.impl;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;

import jp.drarelor.appletk.ApplicationHandler;
import jp.drarelor.appletk.ApplicationRegistry;

/**
 * システム標準のインプリメンテション
 */
public class DefaultApplicationRegistry extends ApplicationRegistry {

	@Override
	public void register(final ApplicationHandler handler) {
		if(null == handler){
			throw new IllegalArgumentException();
		}
		Application app = Application.getApplication();
		HandlerWrapper wrapper = new HandlerWrapper(handler);
		app.setOpenFileHandler(wrapper);

	}
	/**
	 * Adapter from the Apple open-files callback to ApplicationHandler. Its handler is set once in
	 * the constructor and is never null afterwards.
	 */
	private class HandlerWrapper implements OpenFilesHandler {

		private ApplicationHandler handler = null;

		public HandlerWrapper(final ApplicationHandler handler){
			if(null == handler){
				throw new IllegalArgumentException();
			}
			this.handler = handler;
		}

		@Override
		public void openFiles(final AppEvent.OpenFilesEvent event) {
			if(null == event){
				throw new IllegalArgumentException();
			}
			this.handler.handleOpenFiles(event.getFiles());

		}

	}
}
