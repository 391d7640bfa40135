/*
 * Unchecked exception that ApplicationConfigLoader uses to wrap resource lookup, I/O and parsing
 * failures.
 */
package jp.drarelor.widget;

public class ApplicationConfigException extends RuntimeException {

	public ApplicationConfigException() {
		super();
	}

	public ApplicationConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApplicationConfigException(String message) {
		super(message);
	}

	public ApplicationConfigException(Throwable cause) {
		super(cause);
	}

}
