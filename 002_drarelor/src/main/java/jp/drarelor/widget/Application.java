/*
 * Creates and tracks the windows of one application. createWindow uses reflection to find a public
 * constructor of the configured window class, preferring (Application, String[]) and falling back
 * to (Application). It then records the window and notifies ApplicationWindowListeners with
 * WINDOW_APPENDED. removeWindow drops the window from the list, fires WINDOW_REMOVED and then
 * calls disposeWindow. The version string defaults to empty.
 */
package jp.drarelor.widget;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.EventListenerList;

import jp.drarelor.widget.event.ApplicationWindowEvent;
import jp.drarelor.widget.event.ApplicationWindowListener;

/**
 * 
 * ApplicationWindowをApplication内部にアタッチして生成・破棄をまとめて管理する。
 * 
 * 新規ウィンドウの生成、既存ウィンドウの破棄、
 * アプリケーションのバージョン管理を行う
 * 
 */
public abstract class Application<T extends ApplicationWindow> {
	private List<T> windowList;
	/**
	 * Read-only view of windowList, returned by getWindowList; it reflects later additions and
	 * removals.
	 */
	private List<T> unmodifiableWindowList;
	private Class<? extends T> windowClass;
	private String version = "";
	private EventListenerList listenerList;

	public Application(Class<? extends T> windowClass) {
		listenerList = new EventListenerList();
		this.windowClass = windowClass;
		windowList = new ArrayList<T>();
		unmodifiableWindowList = Collections.unmodifiableList(windowList);
	}

	/**
	 * add a <code>ApplicationWindowListener</code>
	 * 
	 * @param listener
	 *            the ApplicationWindowListener
	 */
	public void addApplicationWindowListener(ApplicationWindowListener listener) {
		listenerList.add(ApplicationWindowListener.class, listener);
	}

	/**
	 * remove a <code>ApplicationWindowListener</code>
	 * 
	 * @param listener
	 *            the ApplicationWindowListener
	 */
	public void removeApplicationWindowListener(ApplicationWindowListener listener) {
		listenerList.remove(ApplicationWindowListener.class, listener);
	}

	protected void fireWindowAppendedEvent(ApplicationWindow window) {
		fireApplicationWindowEvent(new ApplicationWindowEvent(this, ApplicationWindowEvent.WINDOW_APPENDED, window));
	}
	
	protected void fireWindowRemovedEvent(ApplicationWindow window) {
		fireApplicationWindowEvent(new ApplicationWindowEvent(this, ApplicationWindowEvent.WINDOW_REMOVED, window));
	}

	/**
	 * Listeners are snapshotted before the loop. Event types other than WINDOW_APPENDED and
	 * WINDOW_REMOVED reach no listener.
	 */
	protected void fireApplicationWindowEvent(ApplicationWindowEvent event) {
		ApplicationWindowListener listeners[] =
		listenerList.getListeners(ApplicationWindowListener.class);
		
		switch(event.getType()) {
			case ApplicationWindowEvent.WINDOW_APPENDED:
				for(int i = 0;i < listeners.length; i ++) {
					listeners[i].windowAppended(event);
				}
				break;
			case ApplicationWindowEvent.WINDOW_REMOVED:
				for(int i = 0;i < listeners.length; i ++) {
					listeners[i].windowRemoved(event);
				}
				break;
		}
	}
	
	public T createWindow() {
		// An empty array is passed, so a window built through the (Application, String[])
		// constructor still receives non-null args.
		return createWindow(new String[0]);
	}

	public T createWindow(String[] args) {
		try {
			Constructor<? extends T> constructor = findConstructor(windowClass, true);
			T window;
			// For example, a window class with only Window(Application) fails the first search and
			// is built by the second. A class with neither constructor raises
			// NoSuchMethodException, which is caught below.
			if(constructor == null) {
				constructor = findConstructor(windowClass, false);
				if(constructor == null) {
					throw new NoSuchMethodException(windowClass.getName() + ".<init>");
				} else {
					window = constructor.newInstance(this);
				}
			} else {
				window = constructor.newInstance(this, args);
			}
			// Only a window that was built successfully is recorded and announced.
			windowList.add(window);
			fireWindowAppendedEvent(window);
			
			return window;
		} catch (SecurityException e) {
			// Every reflection failure is printed and the method returns null, so callers must
			// check for null.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the first public constructor whose first parameter type is Application or a subtype
	 * and whose parameter count matches the flag: two parameters, with String[] second, when true,
	 * and one when false. Returns null when none fits.
	 */
	@SuppressWarnings("unchecked")
	protected Constructor<T> findConstructor(Class<? extends T> frameClass, boolean hasArgsParameter) {
		Constructor<?>[] constructors = frameClass.getConstructors();
		Constructor<T> constructor = null;

		for(int i = 0; i < constructors.length; i ++) {
			Class<?>[] paramTypes = constructors[i].getParameterTypes();
			if(hasArgsParameter && paramTypes.length == 2) {
				if(Application.class.isAssignableFrom(paramTypes[0])
						&& String[].class.equals(paramTypes[1])) {
					constructor = (Constructor<T>) constructors[i];
					break;
				}
			} else if(!hasArgsParameter && paramTypes.length == 1) {
				if(Application.class.isAssignableFrom(paramTypes[0])) {
					constructor = (Constructor<T>) constructors[i];
					break;
				}
			}
		}

		return constructor;
	}

	/**
	 * 登録されたウィンドウのリストを得る
	 * @return 登録されたウィンドウのリスト
	 */
	public List<T> getWindowList() {
		return unmodifiableWindowList;
	}

	/**
	 * 登録されたウィンドウ数を得る
	 * @return 登録されたウィンドウ数
	 */
	public int getWindowCount() {
		return windowList.size();
	}
	
	/**
	 * 
	 * 指定したウィンドウを破棄する。
	 * 
	 * @param window
	 *            破棄するウィンドウ
	 */
	public void removeWindow(T window) {
		// The event fires even when the window was not in the list. It fires before disposeWindow,
		// so listeners still see the window undisposed.
		windowList.remove(window);
		fireWindowRemovedEvent(window);
		window.disposeWindow();
		window = null;
	}

	/**
	 * 
	 * アプリケーション全体のバージョンを設定する
	 * 
	 * @param version
	 *            バージョン
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 
	 * アプリケーション全体のバージョンを取得する
	 * 
	 * @return バージョン
	 */
	public String getVersion() {
		return version;
	}

}
