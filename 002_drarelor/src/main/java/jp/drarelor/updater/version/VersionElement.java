package jp.drarelor.updater.version;

/**
 * バージョン要素。
 * バージョンを構成する１エレメントを表す。
 */
public interface VersionElement extends Comparable<VersionElement> {
    
    /**
     * 文字列表現。
     * @return このエレメントの文字列表現。
     */
    public String getStringValue();
    
    /**
     * バージョン進行方向。
     * <p>定義されたバージョン要素がない場合に、この要素をもとに判定する。
     * 
     * @return <tt>-1</tt> : バージョン番号で定義されるRCバージョンがある場合。
     *          <tt>1</tt> : 通常。定義されたバージョンがない場合は新しいバージョンとして判定される。
     */
    public int getDirection();
}
