package jp.drarelor.treeeditor.action;

/**
 * タイプを UCA に変更するメニューアクションのリスナーです。
 */
public class UCATypeActionListener extends TypeSettingActionListener {

    /**
     * コンストラクター
     */
    public UCATypeActionListener() {
        // The type code is fixed at construction. setType can still replace it.
        super();
        // 種類を UCA に設定
        setType(5);
    }
}
