/*
 * Holds archive entries in memory and indexes each one two ways: by entry name and by referencing
 * URL. addEntry writes every entry into both maps, and the getters each read from one of them. No
 * entry is ever removed.
 */
package jp.drarelor.updater.site;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * アーカイブファイルから取り出したコンテンツをメモリ内に保持する。
 */
public class ExtractedArchive {

    /**
     * アーカイブファイル内のエントリー。
     */
    public static class Entry {
        private String name;
        private String url;
        private byte[] content;
        
        public Entry(String name, String url, byte[] content) {
            this.name = name;
            this.content = content;
            this.url = url;
        }

        /**
         * エントリー名
         * @return エントリー名
         */
        public String getName() {
            return name;
        }

        /**
         * URL
         * @return 要素を参照するURL
         */
        public String getUrl() {
            return url;
        }
        
        /**
         * コンテンツ
         * @return コンテンツのバイナリ。
         */
        public byte[] getContent() {
            return content;
        }
    }

    /**
     * Name index. A later entry with the same name replaces the earlier one, and getEntryMap
     * returns only the values of this map.
     */
    private Map<String,Entry> entryMap = new HashMap<>();
    private Map<String,Entry> urlEntryMap = new HashMap<>();

    /**
     * エントリーの登録。
     * @param entry エントリー
     */
    public void addEntry(Entry entry) {
        // The two puts are independent. If a later entry reuses a name but has a different URL,
        // the replaced entry can still be reached through getEntryByURL. The same holds the other
        // way round when a URL is reused.
        entryMap.put(entry.getName(), entry);
        urlEntryMap.put(entry.getUrl(), entry);
    }

    /**
     * 登録されているエントリーを返す。
     * 順序の保証はない。
     * @return エントリーのコレクション。
     */
    public Collection<Entry> getEntryMap() {
        return entryMap.values();
    }

    /**
     * エントリーの取得。
     * @param name  エントリー名
     * @return  nameと一致するエントリー。なければnull。
     */
    public Entry getEntryByName(String name) {
        return entryMap.get(name);
    }

    /**
     * エントリーの取得(参照URL).
     * 
     * @param url 参照URL.
     * @return urlと一致するエントリー。なければnull。
     */
    public Entry getEntryByURL(String url) {
        return urlEntryMap.get(url);
    }
}
