/*
 * Registry mapping action ids to DefaultActionDef entries built from the supplied fields; get
 * returns the stored definition, or null for an id never added.
 */
package jp.drarelor.tarp.desktop;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActionManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, ActionDef> actionTable = new HashMap<String, ActionDef>();

    public ActionDef get(final String id) {
        return actionTable.get(id);
    }

    /**
     * Adding under an existing id replaces the earlier entry, because HashMap.put overwrites.
     */
    public void add(final String id, final String text, final String tooltips,
                    final int modifier, final int key, final String icon, final Class<?> action) {
        DefaultActionDef def = new DefaultActionDef();
        def.setId(id);
        def.setText(text);
        def.setToolTips(tooltips);
        def.setKey(key);
        def.setModifier(modifier);
        def.setIcon(icon);
        def.setAction(action);
        actionTable.put(id, def);
    }
}
