/*
 * Persists one JavaBean of type T as XML through java.beans XMLEncoder and XMLDecoder, in a file
 * under the working directory or the user's home. load reads the bean back; on a missing file, a
 * wrong type or any read error it returns a fresh instance instead. save writes a temporary file,
 * swaps it in for the target and then notifies the registered listeners.
 */
package jp.drarelor.tarp.desktop.config;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * 設定ファイル
 *
 * @param <T> 設定を覆うJavaBeans Class
 */
public class ConfigFile<T> {

	/**
	 *  アプリケーション
	 */
	public static final int APPLICATION = 0;

	
	/**
	 *  ユーザー
	 */
	public static final int USER = 1;

	
	/**
	 *  存在領域
	 */
	private int type;

	
	/**
	 *  ファイル名
	 */
	private String filename;

	
	/**
	 *  Beansクラス
	 */
	private Class<T> clazz;

	
	/**
	 * リスナー
	 */
	private ArrayList<ConfigFileListener> listeners;

	
	/**
	 * コンストラク.
	 * 
	 * @param type 存在領域
	 * @param filename ファイル名
	 * @param clazz クラス
	 */
	public ConfigFile(int type, String filename, Class<T> clazz) {		
		this.type = type;
		this.filename = filename;
		this.clazz = clazz;
		listeners = new ArrayList<ConfigFileListener>();
	}

	
	/**
	 * 設定ファイル変更リスナー登録.
	 * 
	 * @param l 設定ファイル変更リスナー
	 */
	public void addConfigFileListener(ConfigFileListener l) {
		if (l == null) {
			throw new IllegalArgumentException();
		}
		listeners.add(l);
	}

	
	/**
	 * 設定ファイル変更リスナー登録解除.
	 * 
	 * @param l 設定ファイル変更リスナー
	 */
	public void removeConfigFileListener(ConfigFileListener l) {
		if (l == null) {
			throw new IllegalArgumentException();
		}
		listeners.remove(l);
	}

	
	/**
	 *  ファイルを取得.
	 * 
	 * @return ファイル
	 */
	public File getFile() {
		// APPLICATION resolves against the current working directory and USER against the
		// user.home property. Any other type throws IllegalStateException.
		if (type == APPLICATION) {
			return new File(new File("."), filename);
		} else if (type == USER) {
			return new File(System.getProperty("user.home"), filename);
		}

		throw new IllegalStateException();
	}

	
	/**
	 * Beanを生成.
	 * ファイルからJavaBeansを生成します。
	 * 
	 * @return JavaBeans
	 */
	public T load() {		
		InputStream in = null;

		try {
			File file = getFile();

			// Errors, including the IllegalStateException from getFile, are printed and end in a
			// new default instance.
			if (file.exists()) {
				in = new FileInputStream(file);
				XMLDecoder decoder = new XMLDecoder(in);
				Object o = decoder.readObject();
				// A file holding some other type is ignored in the same way.
				if (clazz.isInstance(o)) {
					return clazz.cast(o);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			TreeNodeDataManager.close(in);
		}

		return newInstance();
	}

	
	/**
	 * 設定を保存.
	 * 
	 * @param object JavaBeans
	 */
	public void save(T object) {	    
		File tempFile = null;
		
		try {
			OutputStream out = null;
			File targetFile = getFile();				
			try {					
				// Created beside the target, so the rename below stays within one directory.
				tempFile = File.createTempFile("beitelconfig", ".tmp", targetFile.getCanonicalFile().getParentFile());
				out = new FileOutputStream(tempFile);
				XMLEncoder encoder = new XMLEncoder(out);
				encoder.writeObject(object);
				encoder.flush();
				encoder.close();
			} catch (Exception e) {
				e.printStackTrace();
				// On a write error the target is left as it was, and the finally block deletes the
				// temporary file.
				return;
			} finally {
				TreeNodeDataManager.close(out);
				out = null;
			}
			targetFile.delete();
			tempFile.renameTo(targetFile);
			// Cleared so the finally block treats this as success. Listeners are told only after
			// the swap.
			tempFile = null;
		        
			notifySaved();
		} finally {
			// エラーが発生した場合におけるTempFileの処理
			if (tempFile != null) {
				tempFile.delete();
				tempFile = null;
			}
		}
	}

	
	/**
	 * 初期化.
	 * 
	 * @return 初期化されたJavaBeans
	 */
	private T newInstance() {
		try {
			// Needs an accessible no-argument constructor, and its failures are rethrown
			// unchecked.
			return clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 *  設定変更通知.
	 */
	private void notifySaved() {		
		for(int i = 0; i < listeners.size(); i++) {
			ConfigFileListener l = listeners.get(i);
		    l.configFileSaved(this);
		}
	}
}
