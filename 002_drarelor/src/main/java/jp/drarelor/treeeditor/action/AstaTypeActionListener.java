/*
 * Type-setting listener that sets its type to 9 through the inherited setter at construction.
 */
package jp.drarelor.treeeditor.action;

public class AstaTypeActionListener extends TypeSettingActionListener {

    /**
     * コンストラクタ
     */
    public AstaTypeActionListener() {
        setType(9);
    }

}
