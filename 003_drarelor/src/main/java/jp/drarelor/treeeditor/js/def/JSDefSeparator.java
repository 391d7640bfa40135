/*
 * Wraps a SeparatorDef for scripts and adds nothing to the base class, whose getType reports
 * javax.swing.JSeparator.
 */
package jp.drarelor.treeeditor.js.def;

import javax.swing.JSeparator;

import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.SeparatorDef;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSWindow;

public class JSDefSeparator extends JSAbstractDefComponent implements JSComponent<ItemDef> {

    public JSDefSeparator(
                JSWindow owner,
                SeparatorDef def) {

        super(owner,
                def, JSeparator.class);
    }
}
