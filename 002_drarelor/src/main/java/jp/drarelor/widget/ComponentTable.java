/*
 * Keeps a two-way mapping between widget definitions and the AWT components built for them, and
 * tells the widget maker's listeners as entries are added or removed. registerComponent writes
 * each pair into the definition and reverse tables. It also writes the pair into the root table
 * for root items, or into the per-ID set for all other items. unregisterComponent undoes these
 * writes and then recurses into container children. Lookups by action ID read the per-ID sets,
 * optionally filtered by component class.
 */
package jp.drarelor.widget;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.drarelor.widget.event.WidgetMakerEvent;

/**
 * コンポーネントの管理用クラス
 * WidgetItem と Component の関係表を管理する。
 */
public class ComponentTable {

    /**
     * Holds every component registered under one action ID. It is backed by a HashSet, so adding a
     * component twice keeps one copy, and iteration order is not defined.
     */
    private static class ComponentSet {

        private Set<Component> componentSet = new HashSet<Component>();

        public void addComponent(final Component comp) {
            componentSet.add(comp);
        }

        public Component[] getComponents() {
            return componentSet.toArray(new Component[componentSet.size()]);
        }

        public Set getComponentSet() {
            return componentSet;
        }

        public Iterator iterator() {
            return componentSet.iterator();
        }

        /**
         * Returns whichever component the iterator yields first, or null when the set is empty;
         * when several components share the ID, which one comes back is arbitrary.
         */
        public Component getComponent() {
            Iterator it = componentSet.iterator();
            if (!it.hasNext()) { return null; }
            return (Component) it.next();
        }

        public boolean removeComponent(final Component comp) {
            return componentSet.remove(comp);
        }

        public boolean isEmpty() {
            return componentSet.isEmpty();
        }

        public int size() {
            return componentSet.size();
        }
    }

    /**
     * Used both as the event source and as the dispatcher for registration events.
     */
    private ApplicationWidgetMaker widgetMaker;

    /**
     * Maps a definition to its component, for root and non-root items alike.
     */
    private Map<WidgetItem, Component> componentDefTable = new HashMap<WidgetItem, Component>();

    /**
     * Reverse of componentDefTable, read by getWidgetItemByComponent.
     */
    private Map<Component, WidgetItem> componentRevTable = new HashMap<Component, WidgetItem>();

    private Map<String, ComponentSet> componentIdTable = new HashMap<String, ComponentSet>();
         // the same ID may be shared by several widget items.

    private Map<WidgetItem, Component> rootComponentTable = new HashMap<WidgetItem, Component>();

    public ComponentTable(ApplicationWidgetMaker maker) {
        widgetMaker = maker;
    }

    protected ApplicationWidgetMaker getApplicationWidgetMaker() {
        return widgetMaker;
    }

    /**
     * A root item may be registered at most once and goes only to the root table. Other items are
     * grouped by getId(), and the set is created on the first item with that ID; for example, two
     * menu items with ID "save" end up in one set of two components.
     */
    public void registerComponent(WidgetItem widgetItem, Component comp) {
        if (widgetItem.isRoot()) {
            if (rootComponentTable.containsKey(widgetItem)) {
                // root メニュー、ツールバーは重複に登録されるはずがない。
                throw new WidgetRuntimeException( "Internal Error: double registered component: " + widgetItem.getClass() + ":" + widgetItem.getId() );
            }
            rootComponentTable.put(widgetItem, comp);
        } else {
            ComponentSet componentSet;
            if (componentIdTable.containsKey(widgetItem.getId())) {
                componentSet = componentIdTable.get(widgetItem.getId());
            } else {
                componentSet = new ComponentSet();
                componentIdTable.put(widgetItem.getId(), componentSet);
            }
            componentSet.addComponent(comp);

        }
        componentDefTable.put(widgetItem, comp);
        componentRevTable.put(comp, widgetItem);

        // The event fires last, so listeners already find the new pair in every table.
        fireComponentRegistered(widgetItem, comp);
    }

    protected void fireComponentRegistered( WidgetItem item, Component comp ) {
        getApplicationWidgetMaker().fireWidgetMakerEvent(
                new WidgetMakerEvent(
                        getApplicationWidgetMaker(), WidgetMakerEvent.COMPONENT_REGISTERED,
                        item, comp
                    )
            );
    }

    public void unregisterComponent(WidgetItem widgetItem) {
        Component comp = null;
        // Root items are found through the root table; non-root items are found only through
        // componentDefTable.
        if (widgetItem.isRoot()) {
            comp = rootComponentTable.remove(widgetItem);
            componentDefTable.remove(widgetItem);
            componentRevTable.remove(comp);
        } else {
            comp = componentDefTable.remove(widgetItem);
            componentRevTable.remove(comp);
        }
        // An item that was never registered is ignored, and so are its children.
        if (comp != null) {
            ComponentSet componentSet = componentIdTable.get(widgetItem.getId());
            // The unregistered event fires only when the component was in the item's ID set, and
            // registerComponent fills that set only for non-root items. The ID key is dropped once
            // its last component is removed.
            if (componentSet != null && componentSet.removeComponent(comp)) {
                if (componentSet.isEmpty()) {
                    componentIdTable.remove(widgetItem.getId());
                }
                fireComponentUnregistered(widgetItem, comp);
            }
            // Children are unregistered after their parent, depth first, and each child follows
            // the same root or non-root rules.
            if (widgetItem instanceof WidgetContainer) {
                WidgetContainer container = (WidgetContainer)widgetItem;
                WidgetItem[] items = container.getChildren();
                for (int i = 0; i < items.length; i++) {
                    unregisterComponent(items[i]);
                }
            }
        }
    }

    protected void fireComponentUnregistered( WidgetItem item, Component comp ) {
        getApplicationWidgetMaker().fireWidgetMakerEvent(
                new WidgetMakerEvent(
                        getApplicationWidgetMaker(), WidgetMakerEvent.COMPONENT_UNREGISTERED,
                        item, comp
                    )
            );
    }

    public Component[] getComponentsByActionID(String id) {
        ComponentSet componentSet = componentIdTable.get(id);
        // An unknown ID gives an empty array rather than null.
        if (componentSet == null) return new Component[0];
        return componentSet.getComponents();
    }

    public Component getComponentByActionID(String id) {
        ComponentSet componentSet = componentIdTable.get(id);
        // Returns null for an unknown ID; with several components under the ID, which one comes
        // back is not defined.
        if (componentSet == null) return null;
        return componentSet.getComponent();
    }

    public <T extends Component> T[] getComponentsByActionID(String id, Class<T> c) {
        if (!Component.class.isAssignableFrom(c)) {
            throw new WidgetRuntimeException("Not java.awt.Component class: " + c.getName());
        }
        Set<T> set = getComponentSetByActionID(id, c);
        // Array.newInstance creates an array whose runtime type is T[], sized to the filtered set;
        // for example, c = JButton.class gives a JButton[].
        return (T[]) set.toArray( (Component[])Array.newInstance(c, set.size()) );
    }

    public <T extends Component> T getComponentByActionID(String id, Class<T> c) {

        Set<T> componentSet = getComponentSetByActionID(id, c);
        Iterator<T> it = componentSet.iterator();
        // Returns null when no component under the ID is an instance of c.
        if (!it.hasNext()) { return null; }
        return it.next();
    }

    public WidgetItem getWidgetItemByComponent( Component comp ) {
        return componentRevTable.get( comp );
    }

    /**
     * Keeps only components whose runtime class is c or a subtype of c. With c = AbstractButton, a
     * JButton and a JMenuItem under the same ID are both kept, while a JLabel is dropped. An
     * unknown ID yields Collections.emptySet().
     */
    private <T extends Component> Set<T> getComponentSetByActionID(String id, Class<T> c) {
        ComponentSet componentSet = componentIdTable.get(id);
        if (componentSet == null) return Collections.emptySet();

        Set<T> newSet = new HashSet<T>();
        Iterator it = componentSet.iterator();
        while (it.hasNext()) {
            Component comp = (Component) it.next();
            if (c.isAssignableFrom( comp.getClass())) {
                newSet.add((T)comp);
            }
        }
        return newSet;
    }

    /**
     * ウィジェット定義から直接コンポーネントを取得する。
     * @param widgetItem 定義
     * @return Component
     */
    public Component getComponentByDefinition(WidgetItem widgetItem) {
        return componentDefTable.get(widgetItem);
    }
    /**
     * Reads only the root table, like getRootComponent, so a non-root item gives null.
     */
    public Component getRootComponentByDefinition(WidgetItem widgetItem) {
        return rootComponentTable.get(widgetItem);
    }
    /**
     * Returns a new array, so later registrations do not change it.
     */
    public WidgetItem[] getRegisteredRootWidgetItems() {
        Set<WidgetItem> widgetItemSet = rootComponentTable.keySet();
        return widgetItemSet.toArray(new WidgetItem[widgetItemSet.size()]);
    }

    public Component getRootComponent(WidgetItem rootWidgetItem) {
        return rootComponentTable.get(rootWidgetItem );
    }

    /**
     * Empties all four tables without firing unregister events and without visiting container
     * children.
     */
    public void clear() {
        rootComponentTable.clear();
        componentIdTable.clear();
        componentDefTable.clear();
        componentRevTable.clear();
    }
}
