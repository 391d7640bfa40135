/*
 * Holds the updater's directory settings in one shared instance: the plugins path, the main
 * package paths, the update directory and an optional temp directory. Defaults come from the field
 * initializers and are replaced through plain setters.
 */
package jp.drarelor.updater;

import java.io.File;

public class DirectoryConfiguration {

	private String pluginsPath = "plugins";

	private String[] mainPackagePaths = { "lib" };

	private File updateDir = new File("./update/");

	private File tempDir = null;

	private static DirectoryConfiguration instance = new DirectoryConfiguration();

	public static synchronized DirectoryConfiguration getInstance() {
		if (instance == null) {
			instance = new DirectoryConfiguration();
		}
		return instance;
	}

	public String getPluginsPath() {
		return pluginsPath;
	}

	public void setPluginsPath(String pluginsPath) {
		this.pluginsPath = pluginsPath;
	}

	public String[] getMainPackagePaths() {
		return mainPackagePaths;
	}

	public void setMainPackagePaths(String[] mainPackagePaths) {
		this.mainPackagePaths = mainPackagePaths;
	}

	public File getTempDir() {
		return tempDir;
	}

	public void setTempDir(File tempDir) {
		this.tempDir = tempDir;
	}

	public File getUpdateDir() {
		return updateDir;
	}

	/**
	 * A null argument restores the default ./update/ directory, so getUpdateDir never returns
	 * null.
	 */
	public void setUpdateDir(File updateDir) {
		if (updateDir == null) {
			this.updateDir = new File("./update/");
		} else {
			this.updateDir = updateDir;
		}
	}

}
