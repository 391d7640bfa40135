/*
 * Keeps one settings object per name, each backed by two UTF-8 properties files: one holds user
 * values and the other holds default definitions. Each file is read on first access and then
 * cached in memory. Each setter rewrites its whole file at once. Value lookups fall back to the
 * defaults file when the values file lacks the key, so a default stays visible until a value is
 * stored for it.
 */
package jp.drarelor.treeeditor.js;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Properties;

import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * JavaScriptに提供するための設定ファイルを管理するクラス.
 * 
 */
public class AppSettings extends AbstractJSSettings {

    /**
     * Registry keyed by setting name; the first getInstance call for a name fixes which two files
     * that name uses.
     */
    private static HashMap<String, AppSettings> settings = new HashMap<String, AppSettings>();
	
    /**
     * 設定を管理するオブジェクトを取得する.
     * 
     * @param name 設定名
     * @param valueFile 設定を保存するファイル
     * @param entryFile 設定定義を保存するファイル
     * @return オブジェクト
     * @throws IOException 設定ファイルに接続できなかった場合
     * @throws IllegalArgumentException 必須パラメータが欠けた場合
     */
    public static AppSettings getInstance(
        String name, File valueFile, File entryFile
    ) throws IOException {
        
        if (name == null || valueFile == null || entryFile == null) throw new IllegalArgumentException();
        
        // A cached instance is returned as is, even when the files passed now differ from those it
        // was created with.
        AppSettings inst = settings.get(name);
        if (inst != null) return inst;
        
        inst = new AppSettings(valueFile, entryFile);
        settings.put(name, inst);
        
        return inst;
    }
    
	private File valueFile;
	private File entryFile;
	
	/**
	 * Both tables stay null until first read through getValues or getDefaultValues, and then hold
	 * the loaded contents for the life of the object.
	 */
	private Properties values;
	private Properties defaultValues;
	
    /** {@inheritDoc} */
    protected String getDefault(String key) throws IOException {

        if (key == null) throw new IllegalArgumentException();
        Properties params = getDefaultValues();
        if (! params.containsKey(key)) return null;
        return params.getProperty(key);
    }

    /** {@inheritDoc} */
    protected String getValue(String key) throws IOException {

        if (key == null) throw new IllegalArgumentException();
        Properties params = getValues();

        // Example: with no color key in the values file and color=red in the defaults file,
        // getValue("color") returns "red"; after setValue("color", "blue") it returns "blue".
        if (! params.containsKey(key)) return getDefault(key);
        
        return params.getProperty(key);
    }

    /** {@inheritDoc} */
    protected boolean hasValue(String key) throws IOException {

        if (key == null) throw new IllegalArgumentException();
        Properties params = getValues();
        
        // Only the values file counts, so a key present just among the defaults gives false.
        return params.containsKey(key);
    }

    /** {@inheritDoc} */
    protected void setDefault(String key, String value) throws IOException {

        if (key == null) throw new IllegalArgumentException();
        Properties params = getDefaultValues();
        // Properties rejects a null value with a NullPointerException, so neither setter can clear
        // a key by passing null.
        params.setProperty(key, value);
        
        // The whole defaults table, including keys not changed by this call, is written back to
        // the entry file.
        saveProperties(entryFile, params);
    }

    /** {@inheritDoc} */
    protected void setValue(String key, String value) throws IOException {
        
        if (key == null) throw new IllegalArgumentException();
        Properties params = getValues();
        params.setProperty(key, value);
        
        saveProperties(valueFile, params);
    }

    private AppSettings(File valueFile, File entryFile) throws IOException {
    
        if (valueFile == null || entryFile == null) throw new IllegalArgumentException();
        
        this.valueFile = valueFile;
        this.entryFile = entryFile;
        
        values = null;
        defaultValues = null;
    }
    
    private Properties loadProperties(File file) throws IOException {
        
        if (file == null) throw new IllegalArgumentException();
        Properties props = new Properties();
        // A missing file yields an empty table rather than an error; the caller caches that table,
        // so a file that appears later is not read by this instance.
        if (! file.exists()) return props;
        
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            props.load(new BufferedReader(new InputStreamReader(in, "utf-8")));
            
            return props;
            
        } finally {
            TreeNodeDataManager.close(in);
            in = null;
        }
        
    }
    
    private void saveProperties(File file, Properties props) throws IOException {
        
        if (file == null || props == null) throw new IllegalArgumentException();
        
        // Creates any missing parent directories so the first save into a new location can open
        // the file.
        file.getParentFile().mkdirs();
        
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            BufferedWriter bufOut = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
            
            // store writes a header comment and a timestamp line before the entries, escaping keys
            // and values so load reads them back unchanged.
            props.store(bufOut, "settings");
            
            // Only the underlying file stream is closed in the finally block, so the writer's
            // pending output is flushed here first.
            bufOut.flush();
            
        } finally {
            TreeNodeDataManager.close(out);
            out = null;
        }
    }
    
    private Properties getValues() throws IOException {
        
        if (values != null) return values;
        
        values = loadProperties(valueFile);
        return values;
    }
    
    private Properties getDefaultValues() throws IOException {
        
        if (defaultValues != null) return defaultValues;
        
        defaultValues = loadProperties(entryFile);
        return defaultValues;
    }
}
