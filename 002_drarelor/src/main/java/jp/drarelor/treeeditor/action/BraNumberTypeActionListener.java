/*
 * Type-setting listener that sets its type to 11 through the inherited setter at construction.
 */
package jp.drarelor.treeeditor.action;

public class BraNumberTypeActionListener extends TypeSettingActionListener {

    /**
     * コンストラクタ
     */
    public BraNumberTypeActionListener() {
        setType(11);
    }
}
