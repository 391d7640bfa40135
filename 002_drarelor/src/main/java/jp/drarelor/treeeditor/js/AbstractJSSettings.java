/*
 * Gives scripts typed settings on top of a string store that subclasses supply through the
 * abstract getDefault, getValue, hasValue, setDefault and setValue. Every typed create, get and
 * set call goes through one of three private helpers: create writes a default and set writes a
 * value, both as toString output, while get reads the stored string and parses it for the
 * requested type. Null keys and values are rejected up front, and a key with no stored string
 * raises IllegalArgumentException instead of returning null.
 */
package jp.drarelor.treeeditor.js;

import java.io.IOException;

/**
 * JavaScriptに提供する設定の基底クラス.
 * 値は文字列として保存し、型ごとの読み書きをここで行う.
 */
public abstract class AbstractJSSettings implements JSSettings {

    /**
     * 設定項目の既定値を返す.
     * @param key 設定名
     * @return 既定値. 項目がなければnull
     * @throws IOException 読み込みに失敗した場合
     */
    protected abstract String getDefault(String key) throws IOException;

    /**
     * 設定値を返す. 設定されていなければ既定値を返す.
     * @param key 設定名
     * @return 設定値. 項目がなければnull
     * @throws IOException 読み込みに失敗した場合
     */
    protected abstract String getValue(String key) throws IOException;

    /**
     * 設定値が設定されているかを返す.
     * @param key 設定名
     * @return 設定されていればtrue
     * @throws IOException 読み込みに失敗した場合
     */
    protected abstract boolean hasValue(String key) throws IOException;

    /**
     * 設定項目の既定値を保存する.
     * @param key 設定名
     * @param value 既定値
     * @throws IOException 保存に失敗した場合
     */
    protected abstract void setDefault(String key, String value) throws IOException;

    /**
     * 設定値を保存する.
     * @param key 設定名
     * @param value 設定値
     * @throws IOException 保存に失敗した場合
     */
    protected abstract void setValue(String key, String value) throws IOException;

    public void createIntegerEntry(String key, Integer defValue) throws IOException {
        createEntry(key, defValue);
    }

    public int getInteger(String key) throws IOException {
        // A stored string that is not a decimal integer, such as "abc", makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getEntry(key));
    }

    public void setInteger(String key, Integer value) throws IOException {
        setEntry(key, value);
    }

    public void createStringEntry(String key, String defValue) throws IOException {
        createEntry(key, defValue);
    }

    public String getString(String key) throws IOException {
        return getEntry(key);
    }

    public void setString(String key, String value) throws IOException {
        setEntry(key, value);
    }

    public void createBooleanEntry(String key, Boolean defValue) throws IOException {
        createEntry(key, defValue);
    }

    public boolean getBoolean(String key) throws IOException {
        // Any string other than "true" in some letter case, for example "yes" or "1", reads as
        // false.
        return Boolean.parseBoolean(getEntry(key));
    }

    public void setBoolean(String key, Boolean value) throws IOException {
        setEntry(key, value);
    }

    public void dispose() {
        // 保持している資源はない
    }

    private void createEntry(String key, Object defValue) throws IOException {
        if (key == null || defValue == null) throw new IllegalArgumentException();
        // Integer 5 is stored as "5" and Boolean.TRUE as "true", the forms the getters parse back.
        setDefault(key, defValue.toString());
    }

    private String getEntry(String key) throws IOException {
        if (key == null) throw new IllegalArgumentException();
        String value = getValue(key);
        // getValue falls back to the default by its contract, so null here means the key has
        // neither a value nor a default.
        if (value == null) throw new IllegalArgumentException("設定項目がありません: " + key);
        return value;
    }

    private void setEntry(String key, Object value) throws IOException {
        if (key == null || value == null) throw new IllegalArgumentException();
        setValue(key, value.toString());
    }
}
