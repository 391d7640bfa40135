package jp.drarelor.tarp.desktop.config;

/**
 * 設定ファイル変更リスナー.
 */
public interface ConfigFileListener {

	/**
	 * 設定変更通知.
	 * 
	 * @param config 設定ファイル
	 */
	public void configFileSaved(ConfigFile<?> config);
}
