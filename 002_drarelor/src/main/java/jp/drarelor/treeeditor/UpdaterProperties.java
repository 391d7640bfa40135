/*
 * Keeps update-site settings in a Properties object, read from a UTF-8 file when that file exists
 * and written back only by save(). One main site sits under a single key. Secondary sites form an
 * indexed list of keys numbered from 0, each with a companion disabled flag. Every query and
 * change first rebuilds that list from the properties, and reading stops at the first missing
 * index. For that reason each change rewrites the list's keys from 0 upward so the indices stay
 * contiguous.
 */
package jp.drarelor.treeeditor;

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
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * アップデータ機能のプロパティクラス.
 */
public class UpdaterProperties {

    /**
     * Secondary site i is stored under SUB_UPDATE_SITE + i, for example "site.sub.0", and its flag
     * under that key plus SUFFIX_DISABLED, for example "site.sub.0.disabled".
     */
    private static final String MAIN_UPDATE_SITE = "site.main";
    private static final String SUB_UPDATE_SITE = "site.sub.";
    private static final String SUFFIX_DISABLED = ".disabled";

    /**
     * The same file is read by the constructor and overwritten by save().
     */
    private File file;

    private Properties props;

    /**
     * アップデートプロパティを構築する。
     * @param file プロパティファイル
     * @exception IOException IO エラー
     */
    public UpdaterProperties(final File file) throws IOException {

        // A null file is rejected. A file that does not exist is not an error: props stays empty,
        // so the main site is null and the secondary lists are empty.
        if (file == null) throw new IllegalArgumentException();
        this.file = file;

        props = new Properties();
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                props.load(new BufferedReader(
                        new InputStreamReader(in, "utf-8")));
            } finally {
                // Closing runs in finally whether or not load throws; in is still null here if
                // opening the FileInputStream failed.
                TreeNodeDataManager.close(in);
                in = null;
            }
        }
    }

    /**
     * プロパティを保存する。
     * @exception IOException IO エラー
     */
    public void save()
    throws IOException {

        OutputStream out = null;
        try {
            // A FileOutputStream on an existing file truncates it, so store rewrites the whole
            // property set, including the main site and every sub-site key.
            out = new FileOutputStream(file);
            BufferedWriter bufWriter
            = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
            props.store(bufWriter, "updater.properties");
            bufWriter.flush();
        } finally {
            TreeNodeDataManager.close(out);
            out = null;
        }
    }

    /**
     * プライマリのアップデートサイトを取得する。
     * @return プライマリのアップデートサイト、未設定の場合は null
     */
    public String getMainUpdateSite() {

        // A missing key gives null; a key present with an empty value gives the empty string.
        if (!props.containsKey(MAIN_UPDATE_SITE)) {
            return null;
        }
        return props.getProperty(MAIN_UPDATE_SITE);
    }

    /**
     * 有効なセカンダリのアップデートサイトを取得する。
     * @return 有効なセカンダリのアップデートサイト、無い場合は空の配列
     */
    public String[] getEnabledSubUpdateSites() {

        // Filtering keeps index order: sites 0 (enabled) and 1 (disabled) give a one-element array
        // holding site 0's URL.
        ArrayList<UpdateSiteDesc> list = getSubUpdateSiteList();
        ArrayList<String> ret = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            UpdateSiteDesc subUrl = list.get(i);
            if (!subUrl.isDisabled()) {
                ret.add(subUrl.getURL());
            }
        }
        // With no enabled sites this returns an empty array rather than null.
        return ret.toArray(new String[0]);
    }

    /**
     * セカンダリのアップデートサイト情報をまとめたオブジェクト配列を取得する。
     * 配列が空の場合もある。
     * @return セカンダリのアップデートサイト情報をまとめたオブジェクト配列
     */
    public UpdateSiteDesc[] getSubUpdateSites() {
        return getSubUpdateSiteList().toArray(new UpdateSiteDesc[0]);
    }

    /**
     * セカンダリのサブアップデートサイトを有効な状態で末尾に追加する。
     * @param url アップデートサイト URL
     */
    public void addSubUpdateSite(final URL url) {

        // The new site takes index list.size() before the add, so with sites 0 and 1 it is written
        // as site.sub.2 with flag false. The same URL added twice takes two indices.
        if (url == null) throw new IllegalArgumentException();
        ArrayList<UpdateSiteDesc> list = getSubUpdateSiteList();
        list.add(new UpdateSiteDesc(url.toString(), false));
        for (int i = 0; i < list.size(); i++) {
            UpdateSiteDesc subUrl = list.get(i);
            props.setProperty(getSubSiteKey(i), subUrl.getURL());
            props.setProperty(getSubSiteKey(i) + SUFFIX_DISABLED,
                    String.valueOf(subUrl.isDisabled()));
        }
    }

    /**
     * セカンダリのサブアップデートサイトを削除する。
     * 登録していない URL は無視する。
     * @param url アップデートサイト URL
     */
    public void removeSubUpdateSite(final URL url) {

        if (url == null) throw new IllegalArgumentException();
        ArrayList<UpdateSiteDesc> list = getSubUpdateSiteList();
        int index = -1;
        // The loop does not stop at a match, so if a URL appears more than once, index ends at its
        // last occurrence.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getURL().equals(url.toString())) {
                index = i;
            }
        }
        // An unregistered URL leaves props unchanged.
        if (index < 0) return;

        // 一度全て削除
        for (int i = 0; i < list.size(); i++) {
            props.remove(getSubSiteKey(i));
            props.remove(getSubSiteKey(i) + SUFFIX_DISABLED);
        }
        list.remove(index);
        // Rewriting from index 0 shifts the later entries down: removing site 0 of two moves the
        // old site 1 to site.sub.0.
        for (int i = 0; i < list.size(); i++) {
            UpdateSiteDesc subUrl = list.get(i);
            props.setProperty(getSubSiteKey(i), subUrl.getURL());
            props.setProperty(getSubSiteKey(i) + SUFFIX_DISABLED,
                    String.valueOf(subUrl.isDisabled()));
        }
    }

    /**
     * セカンダリのアップデートサイトの有効・無効フラグを設定する。
     * @param url アップデートサイト URL
     * @param disable 無効のときは true、有効は false
     */
    public void setDisabled(final URL url, final boolean disable) {

        if (url == null) throw new IllegalArgumentException();
        ArrayList<UpdateSiteDesc> list = getSubUpdateSiteList();

        // 無効フラグを変更・保存
        for (int i = 0; i < list.size(); i++) {
            // Every entry whose URL equals url.toString() exactly is replaced. An unregistered URL
            // changes no entry, but the loop below still rewrites the existing keys with their
            // current values.
            if (list.get(i).getURL().equals(url.toString())) {
                list.set(i, new UpdateSiteDesc(url.toString(), disable));
            }
        }
        // This rewrite also creates a flag key for any entry that was loaded without one.
        for (int i = 0; i < list.size(); i++) {
            UpdateSiteDesc subUrl = list.get(i);
            props.setProperty(getSubSiteKey(i), subUrl.getURL());
            props.setProperty(getSubSiteKey(i) + SUFFIX_DISABLED,
                    String.valueOf(subUrl.isDisabled()));
        }
    }

    /**
     * セカンダリのアップデートサイト情報リストを取得する。
     * @return アップデートサイト情報クラスのリスト
     */
    private ArrayList<UpdateSiteDesc> getSubUpdateSiteList() {

        ArrayList<UpdateSiteDesc> subSites = new ArrayList<UpdateSiteDesc>();
        // The loop ends at the first index with no key, so entries after a gap are not read. The
        // count is also held below Short.MAX_VALUE.
        for (int count = 0; props.containsKey(getSubSiteKey(count))
                && count < Short.MAX_VALUE; count++) {
            String key = getSubSiteKey(count);
            String url = props.getProperty(key);
            String disabled = props.getProperty(key + SUFFIX_DISABLED);
            // A missing flag means enabled. Boolean.parseBoolean yields true only for "true" in
            // any letter case, so any other text also means enabled.
            boolean bdisabled = false;
            if (disabled != null) {
                bdisabled = Boolean.parseBoolean(disabled);
            }
            subSites.add(new UpdateSiteDesc(url, bdisabled));
        }
        return subSites;
    }

    /**
     * サブのアップデートサイトの key を取得する。
     * @param index 番号
     * @return サブのアップデートサイトの key
     */
    private String getSubSiteKey(final int index) {
        // For example, index 3 gives "site.sub.3".
        return SUB_UPDATE_SITE + index;
    }
}
