/*
 * Registry mapping ids to ComponentDef entries that hold a component class; add replaces any entry
 * with the same id, and get returns null for an unknown id.
 */
package jp.drarelor.tarp.desktop;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ComponentManager implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, ComponentDef> table = new HashMap<String, ComponentDef>();

    public ComponentDef get(final String id) {
        return table.get(id);
    }

    public void add(final String id, final Class<?> component) {
        ComponentDef def = new ComponentDef();
        def.setId(id);
        def.setComponent(component);
        table.put(id, def);
    }

}
