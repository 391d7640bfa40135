/*
 * Loads the registry implementation by class name at runtime, so the Apple-specific class is
 * touched only if it loads. Any failure yields a registry that does nothing but still rejects a
 * null handler.
 */
package jp.drarelor.appletk;

/**
 * Macのアプリケーションのインタフェースを受け取るクラス
 */
public abstract class ApplicationRegistry {

	private final static String IMPLEMENTATION
	= "jp.drarelor.appletk.impl.DefaultApplicationRegistry";

	/**
	 * システムとして設定されているデフォルトのインプリメンテーションを取得する
	 */
	public static ApplicationRegistry getDefault(){
		try {
			Class<?> clazz = ApplicationRegistry.class.getClassLoader()
			.loadClass(IMPLEMENTATION);
			// The loaded class needs a public no-argument constructor for newInstance to succeed.
			return (ApplicationRegistry)(clazz).newInstance();
		} catch (Throwable t) {
			System.err.println("Failed to load MacOSX system libraries: " + t.getMessage() + " @ " + t.getClass().getName());
			return new NullApplicationRegistry();
		}

	}

	private static class NullApplicationRegistry extends ApplicationRegistry {
		public NullApplicationRegistry(){
			super();
		}
		public void register(final ApplicationHandler handler) {
			if(null == handler){
				throw new IllegalArgumentException();
			}
		}

	}

	protected ApplicationRegistry(){
		super();
	}

	/**
	 * Registerする
	 */
	public abstract void register(final ApplicationHandler handler);

}
