/*
 * Holds the HTTP proxy host, port and credential in one instance created when the class loads, and
 * the private constructor leaves getInstance as the only way to reach it. Every accessor is
 * synchronized on that instance, so setHttpProxy replaces host and port together under one lock.
 */
package jp.drarelor.updater;

public class NetworkConfig {

	private static NetworkConfig instance = new NetworkConfig();

	public static NetworkConfig getInstance() {
		return instance;
	}

	private String httpProxyHost = null;

	/**
	 * Meaningful only when the host is non-null; it stays 0 until setHttpProxy runs.
	 */
	private int httpProxyPort;

	private ProxyCredential proxyCredential;

	private NetworkConfig() {
	}

	/**
	 * HTTPプロキシのホストを返します。
	 * @return HTTPプロキシのホスト。設定されていない場合はnullが返される。
	 */
	public synchronized String getHttpProxyHost() {
		return httpProxyHost;
	}

	/**
	 * HTTPプロキシのポートを返します。HTTPプロキシのホストが設定されていない場合は無効。
	 * @return HTTPプロキシのポート
	 */
	public synchronized int getHttpProxyPort() {
		return httpProxyPort;
	}

	/**
	 * HTTPプロキシを設定します。
	 * @param httpProxyHost HTTPプロキシのホスト
	 * @param httpProxyPort HTTPプロキシのポート
	 */
	public synchronized void setHttpProxy(String httpProxyHost,
			int httpProxyPort) {
		this.httpProxyHost = httpProxyHost;
		this.httpProxyPort = httpProxyPort;
	}

	/**
	 * プロキシ資格を返します。
	 * @return プロキシ資格。設定されていない場合はnull。
	 */
	public synchronized ProxyCredential getProxyCredential() {
		return proxyCredential;
	}

	/**
	 * プロキシ資格を設定します。
	 * @param proxyCredential プロキシ資格
	 */
	public synchronized void setProxyCredential(
			ProxyCredential proxyCredential) {
		this.proxyCredential = proxyCredential;
	}

}
