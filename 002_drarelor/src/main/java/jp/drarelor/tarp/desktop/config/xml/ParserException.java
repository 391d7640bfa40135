/*
 * Reports a settings XML parse failure, either as a message or as a wrapped cause.
 */
package jp.drarelor.tarp.desktop.config.xml;

/**
 * 設定XMLの解析エラー。
 */
public class ParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}

	public ParserException(Throwable cause) {
		super(cause);
	}
}
