/*
 * Base for the objects handed to load and save scripts, giving them the file manager plus status
 * reporting and progress bars that all go through one shared task status.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.io.ModelStatus;

public abstract class JSFileContext {

	private FileManager fileManager;
	private ModelStatus taskStatus;

	public JSFileContext(FileManager fileManager, ModelStatus taskStatus) {
		if (fileManager == null || taskStatus == null)
			throw new IllegalArgumentException();

		this.fileManager = fileManager;
		this.taskStatus = taskStatus;
	}

	public FileManager getFileManager() {
		return this.fileManager;
	}

	public ModelStatus getTaskStatus() {
		return this.taskStatus;
	}

	public void info(String message) {
		if (message == null)
			throw new IllegalArgumentException();

		this.taskStatus.info(message);
	}

	public void warning(String message) {
		if (message == null)
			throw new IllegalArgumentException();

		this.taskStatus.warning(message);
	}

	/**
	 * Starts a determinate step of max units on the shared status and returns a progress handle
	 * bound to that same status.
	 */
	public JSProgress createDeterminateProgress(String name, int max) {
		if (name == null)
			throw new IllegalArgumentException();

		this.taskStatus.begin(name, max, false);

		return new JSProgress(this.taskStatus);
	}

	/**
	 * Starts an indeterminate step, using 1 as its placeholder maximum.
	 */
	public JSProgress createIndeterminateProgress(String name) {
		if (name == null)
			throw new IllegalArgumentException();

		this.taskStatus.begin(name, 1, true);

		return new JSProgress(this.taskStatus);
	}
}
