/*
 * Loads ApplicationConfig objects from URLs and caches them by URL in one shared instance. load
 * reuses a cached config only when it was built with the caller's class loader; otherwise it
 * parses a fresh one and replaces the cache entry. reload parses again into the existing cached
 * object, so a config must be loaded before it can be reloaded. unload only drops the cache entry.
 */
package jp.drarelor.widget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.drarelor.tarp.desktop.config.xml.ParserException;

public class ApplicationConfigLoader {
	/**
	 * Eagerly created singleton; the private constructor leaves getInstance as the way to obtain
	 * it.
	 */
	private static ApplicationConfigLoader instance = new ApplicationConfigLoader();
	private Map<URL, ApplicationConfig> configMap;
	
	private ApplicationConfigLoader() {
		configMap = new HashMap<URL, ApplicationConfig>();
	}
	
	public static ApplicationConfigLoader getInstance() {
		return instance;
	}

	public ApplicationConfig load(Class c, String resourceName) {
		try {
			URL url = c.getResource(resourceName);
			if(url == null) {
				// Always throws, so a missing resource becomes an IOException wrapped in
				// ApplicationConfigException.
				throwResourceNotFoundException(c, resourceName);
			}
			return load(c, url);
		} catch (IOException e) {
			throw new ApplicationConfigException(e);
		}
	}
	
	public ApplicationConfig load(Class c, URL url) {
		if(hasConfig(url)) {
			ApplicationConfig config = getConfig(url);
			// For example, the same URL loaded through a class from another class loader misses
			// here, is parsed again, and overwrites the cached entry.
			if(c.getClassLoader() == config.getClassLoader()) {
				return config;
			}
		}
		
		try {
			InputStream is = null;
			try {
				is = url.openStream();
				ApplicationConfig config = new ApplicationConfig();
				// Parses with the SJIS charset name and the caller's class loader. The config
				// enters the cache only after load returns normally.
				config.load(is, "SJIS", c.getClassLoader());
				configMap.put(url, config);
				config.setSourceURL(url);
				return config;
			} finally {
				if(is != null) {
					is.close();
				}
			}
		} catch (Throwable e) {
			// Any Throwable, including errors, is wrapped as ApplicationConfigException, after the
			// finally block has closed the stream.
			throw new ApplicationConfigException(e);
		}
	}
	
	private void throwResourceNotFoundException(Class c, String resourceName) throws IOException {
		throw new IOException("Resource not found: class=" + c.getName()
				+ ", resourceName=" + resourceName);
	}
	
	public ApplicationConfig reload(ApplicationConfig config) throws IOException,
	ParserException {
		URL url = config.getSourceURL();
		if(url == null) {
			throw new IllegalArgumentException("The ApplicationConfig object don't have sourceURL");
		}
		// Failures inside reload(URL) arrive as ApplicationConfigException.
		return reload(url);
	}

	public ApplicationConfig reload(Class c, String resourceName) {
		try {
			URL url = c.getResource(resourceName);
			if(url == null) {
				throwResourceNotFoundException(c, resourceName);
			}
			return reload(url);
		} catch (Throwable e) {
			throw new ApplicationConfigException(e);
		} 
	}
	
	public ApplicationConfig reload(URL url) {
		if(!hasConfig(url)) {
			throw new IllegalStateException("config was not loaded");
		}
		try {
			InputStream is = null;
			try {
				is = url.openStream();
				ApplicationConfig config = getConfig(url);
				// Reuses the class loader recorded in the config itself and returns the same
				// object that is already cached.
				config.load(is, "SJIS", config.getClassLoader());
				config.setSourceURL(url);
				return config;
			} finally {
				if(is != null) {
					is.close();
				}
			}
		} catch (Throwable e) {
			throw new ApplicationConfigException(e);
		}
	}
	
	public void unload(ApplicationConfig config) {
		if(config.getSourceURL() != null) {
			unload(config.getSourceURL());
		}
	}
	
	/**
	 * Unknown URLs are ignored.
	 */
	public void unload(URL url) {
		if(!hasConfig(url)) {
			return;
		}
		configMap.remove(url);
	}
	
	public boolean hasConfig(URL url) {
		return configMap.containsKey(url);
	}
	
	/**
	 * getCachedConfig and getConfig both read the same cache and return null for unknown URLs.
	 */
	public ApplicationConfig getCachedConfig(URL url) {
		return configMap.get(url);
	}
	
	public ApplicationConfig getConfig(URL url) {
		return configMap.get(url);
	}
}
