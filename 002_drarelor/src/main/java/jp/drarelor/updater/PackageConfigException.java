/*
 * Unchecked exception for package configuration load failures; getInstance wraps the IOException
 * from its class path scan in it.
 */
package jp.drarelor.updater;

/**
 * パッケージコンフィグクラス例外
 *
 */
public class PackageConfigException extends RuntimeException {

	/**
	 * デフォルトコンストラクタ
	 */
	public PackageConfigException() {
	}

	public PackageConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public PackageConfigException(String message) {
		super(message);
	}

	public PackageConfigException(Throwable cause) {
		super(cause);
	}

}
