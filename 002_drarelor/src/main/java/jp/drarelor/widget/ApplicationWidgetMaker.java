/*
 * Builds Swing menu bars, tool bars and popup menus from an ApplicationConfig, and binds each
 * generated button or menu item to an Action that an ActionFactory makes for an action definition
 * and a target object. Targets are looked up by each item's target id in actionTargetTable, where
 * the null key holds the default target. Actions are cached per target and id in
 * actionObjectTable, and every built component is recorded against its definition in
 * componentTable so it can be found again later. A listener on the config keeps live widgets in
 * step: a reload rebuilds every registered root, while item and action changes patch only the
 * components they affect. Registered WidgetMakerListeners are told about rebuilds and action
 * changes.
 */
package jp.drarelor.widget;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.EventListenerList;

import jp.drarelor.tarp.desktop.config.xml.ParserException;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.widget.event.ApplicationConfigAdapter;
import jp.drarelor.widget.event.ApplicationConfigEvent;
import jp.drarelor.widget.event.ApplicationConfigListener;
import jp.drarelor.widget.event.WidgetMakerAdapter;
import jp.drarelor.widget.event.WidgetMakerEvent;
import jp.drarelor.widget.event.WidgetMakerListener;

public class ApplicationWidgetMaker {
    
    /**
     * Property key under which an Action keeps its selection state as a Boolean;
     * initSelectableActionItem copies this value onto toggle and check items and listens for
     * property changes with this name.
     */
    public static final String SELECTED_ACTION_KEY = "selected";
    
    /*-------------- Variables --------------*/
    
    private ApplicationConfig config;
    private WidgetSettings settings;
    /**
     * Maps target id to target object. The null key is the default target, used for items whose
     * target id is null and by the getActionObject overloads that take no target; HashMap permits
     * that null key.
     */
    private Map<String, Object> actionTargetTable = new HashMap<String, Object>();
    /**
     * Cache of Action objects keyed by target and action id, so repeated items with the same id
     * and target share one Action; restruct clears it so every rebuilt widget gets a fresh Action.
     */
    private ActionObjectTable actionObjectTable = new ActionObjectTable();
    /**
     * Records which component was built for each WidgetItem definition and answers lookups by
     * definition, by action id and by root.
     */
    private ComponentTable componentTable = new ComponentTable(this);
    /**
     * Holds WidgetMakerListener registrations; fireWidgetMakerEvent reads them as an array before
     * dispatching.
     */
    private EventListenerList listenerList = new EventListenerList();
    
    /*-------------- Listener --------------*/
    
    private ApplicationConfigListener configListener = new ApplicationConfigAdapter() {
        // A reload can change anything, so every registered root is rebuilt from the new
        // definitions rather than patched.
        public void configReloaded(ApplicationConfigEvent event) {
            restruct();
        }

        // Nothing happens when the parent definition has no built component (its root was never
        // created) or when that component cannot hold children; otherwise the new item is built
        // and inserted at the event's index.
        public void itemApppended(ApplicationConfigEvent event) {
            Component parent = componentTable.getComponentByDefinition(event.getParentWidgetItem());
            if (parent == null || !(parent instanceof Container)) {
                return;
            }
            appendItem((Container)parent, event.getWidgetItem(), event.getIndex());
        }
        
        // Both parent and child must have been built. The child is taken out of the container and
        // its definition unregistered, so later lookups by definition or action id stop returning
        // it.
        public void itemRemoved(ApplicationConfigEvent event) {
            Component parent = componentTable.getComponentByDefinition(event.getParentWidgetItem());
            Component component = componentTable.getComponentByDefinition(event.getWidgetItem());
            if (parent == null || component == null) {
                return;
            }
            if (!(parent instanceof Container)) {
                return;
            }
            Container container = (Container)parent;
            container.remove(component);
            componentTable.unregisterComponent(event.getWidgetItem());
        }

        // Replaces the old component in place so sibling order is kept: if the old item sits at
        // index 2, it is removed and the new item is built and inserted at 2. When the old
        // component is not a direct child of the parent, the index is -1 and the container is left
        // unchanged.
        public void itemChanged(ApplicationConfigEvent event) {
            Component parent = componentTable.getComponentByDefinition(event.getParentWidgetItem());
            Component component = componentTable.getComponentByDefinition(event.getOldWidgetItem());
            if (parent == null || component == null) {
                return;
            }
            if (!(parent instanceof Container)) {
                return;
            }
            Container container = (Container)parent;
            int index = componentIndexOf(container, component);
            if (index >= 0) {
                container.remove(component);
                componentTable.unregisterComponent(event.getOldWidgetItem());
                appendItem(container, event.getWidgetItem(), index);
            }
        }
        
        // Only MenuItem and ToolBarItem definitions are built here; any other kind of item is
        // ignored.
        private void appendItem(Container container, WidgetItem widgetItem, int index) {
            if (widgetItem instanceof MenuItem) {
                container.add(createMenuItem(container, (MenuItem)widgetItem), index);
            } else if (widgetItem instanceof ToolBarItem) {
                container.add(createToolBarItem(container, (ToolBarItem)widgetItem), index);
            }
        }
        
        // Uses identity comparison, so an equal but distinct component is not treated as a match.
        private int componentIndexOf(Container container, Component component) {
            int count = container.getComponentCount();
            for (int i = 0; i < count; i++) {
                if (container.getComponent(i) == component) {
                    return i;
                }
            }
            return -1;
        }

        // Rebinds every component built for the changed action id, then notifies
        // WidgetMakerListeners with an event carrying that id.
        public void actionChanged(ApplicationConfigEvent event) {
            Component[] components = componentTable.getComponentsByActionID(event.getActionDef().getId());
            updateAction(event.getActionDef(), components);
            fireWidgetMakerEvent(new WidgetMakerEvent(ApplicationWidgetMaker.this, event.getActionDef().getId()));
        }
        
        // Only buttons carry an Action, so other components registered under the id are skipped.
        private void updateAction(ActionDef actionDef, Component[] components) {
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof AbstractButton) {
                    updateAction(actionDef, (AbstractButton)components[i]);
                }
            }
        }
        
        // Builds a new Action from the definition's factory for this button's own target and sets
        // it on the button; the new Action is not stored in actionObjectTable. Toggle and check
        // menu items get a fresh selection listener on the new Action, menu items drop the tooltip
        // set from the Action, and other buttons drop their text so only the icon shows.
        private void updateAction(ActionDef actionDef, AbstractButton button) {
            try {
                WidgetItem item = componentTable.getWidgetItemByComponent(button);
                Object actionTarget = actionTargetTable.get(item.getTargetId());
                ActionFactory actionFactory = actionDef.getActionFactory();
                // A definition without its own factory falls back to DefaultActionFactory, the
                // same default getActionObject uses.
                if (actionFactory == null) {
                    actionFactory = new DefaultActionFactory(null);
                }
                Action action = actionFactory.getAction(actionDef, actionTarget);
                button.setAction(action);
                if (button instanceof JCheckBoxMenuItem || button instanceof JToggleButton) {
                    initSelectableActionItem(action, button.getParent(), button);
                }
                if (button instanceof JMenuItem) {
                    button.setToolTipText(null);
                } else {
                    button.setText("");
                }
            } catch (WidgetException e) {
                
            } catch (NoSuchMethodException e) {
                
            }
        }
        
    };
    
    /**
     * Remembers the selection listener installed on each selectable button's Action, so it can be
     * detached when the button is unregistered.
     */
    private Map<AbstractButton,PropertyChangeListener> statusChangeListenerMap = new HashMap<AbstractButton,PropertyChangeListener>(); 
    
    private WidgetMakerListener unregisteredListener = new WidgetMakerAdapter() {
        
        // Only buttons with a recorded listener are handled; the listener is removed from whatever
        // Action the button holds at that moment, if it holds one.
        public void componentUnregistered(WidgetMakerEvent event) {
            Component component = event.getComponent();
            if (event.getComponent() instanceof AbstractButton) {
                if (!statusChangeListenerMap.containsKey(component)) {
                    return;
                }
                PropertyChangeListener listener = statusChangeListenerMap.get(component);
                AbstractButton button = (AbstractButton)event.getComponent();
                Action action = button.getAction();
                if (action != null) {
                    action.removePropertyChangeListener(listener);
                }
            }
        }
    };
    
    /*-------------- Constructor --------------*/
    
    public ApplicationWidgetMaker(Object actionTarget, String configFilename)
            throws IOException, ParserException {
        // Loads the configuration through the ApplicationConfigLoader singleton, passing the
        // target's class together with the file name, so actionTarget must not be null.
        this(actionTarget, ApplicationConfigLoader.getInstance().load(
                actionTarget.getClass(), configFilename));
    }
    
    /**
     * The single target becomes the default under the null key. The unregister listener is added
     * before setApplicationConfig because that call runs restruct straight away.
     */
    public ApplicationWidgetMaker(Object actionTarget, ApplicationConfig config) {
        settings = WidgetMaker.getThemes();
        actionTargetTable.put(null, actionTarget);
        addWidgetMakerListener(unregisteredListener);
        setApplicationConfig(config);
    }
    
    /**
     * The cast selects the single-target constructor, so the empty map itself becomes the default
     * target object; it does not become an empty target table.
     */
    public ApplicationWidgetMaker(ApplicationConfig config) {
        this((Object)Collections.emptyMap(), config);
    }

    /**
     * Copies the entries once, so later changes to the caller's map are not seen; use
     * setActionTargetObject for those.
     */
    public ApplicationWidgetMaker(Map<String,Object> actionTargetTable, ApplicationConfig config) {
        settings = WidgetMaker.getThemes();
        this.actionTargetTable.putAll(actionTargetTable);
        addWidgetMakerListener(unregisteredListener);
        setApplicationConfig(config);
    }
    
    /*-------------- Event --------------*/
    
    public void addWidgetMakerListener(WidgetMakerListener listener) {
        this.listenerList.add(WidgetMakerListener.class, listener);
    }
    
    public void removeWidgetMakerListener(WidgetMakerListener listener) {
        this.listenerList.remove(WidgetMakerListener.class, listener);
    }
    
    /**
     * Dispatches by event type to the matching listener method; events with any other type are
     * dropped. The listener array is taken before the loop, so listeners added or removed during
     * dispatch do not change the current round.
     */
    protected void fireWidgetMakerEvent(WidgetMakerEvent event) {
        WidgetMakerListener[] listeners = this.listenerList.getListeners(WidgetMakerListener.class);
        switch (event.getType()) {
        case WidgetMakerEvent.RESTRUCTURED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].widgetRestructed(event);
            }
            break;
        case WidgetMakerEvent.WIDGET_APPENDED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].widgetAppended(event);
            }
            break;
        case WidgetMakerEvent.WIDGET_REMOVED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].widgetRemoved(event);
            }
            break;
        case WidgetMakerEvent.WIDGET_CHANGED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].widgetChanged(event);
            }
            break;
        case WidgetMakerEvent.COMPONENT_REGISTERED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].componentRegistered(event);
            }
            break;
        case WidgetMakerEvent.COMPONENT_UNREGISTERED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].componentUnregistered(event);
            }
            break;
        default:
            break;
        }
    }
    
    /*-------------- Methods --------------*/
  
    /**
     * Rebuilds the registered Menu/MenuBar/ToolBar/PopupMenu components,
     * re-creating their Action objects.
     * 
     * <p>
     * Action objects are obtained from the ActionFactory of each ActionDef
     * and the registered target (ActionTarget).
     * If an ActionDef has no ActionFactory, DefaultActionFactory is used.
     * </p>
     */
    public void restruct() {
        // get root WidgetItem
        WidgetItem[] rootItems = componentTable.getRegisteredRootWidgetItems();
        // Root components are captured before anything is unregistered, because unregistering
        // drops the mapping from definition to component.
        Component[] rootComponents = new Component[rootItems.length];
        for (int i = 0; i < rootItems.length; i++) {
            rootComponents[i] = componentTable.getRootComponentByDefinition(rootItems[i]);
        }
        // Clearing the cache forces every rebuilt item to get a new Action from its factory and
        // the current targets.
        actionObjectTable.clear();
        
        for (int i = 0; i < rootItems.length; i++) {
            // Each root Swing instance is emptied, unregistered and refilled in place, so
            // references the application already holds stay valid. If the config no longer defines
            // that id, the root is left empty and is not re-registered.
            if (rootItems[i] instanceof MenuBar) {
                ((Container)rootComponents[i]).removeAll();
                componentTable.unregisterComponent(rootItems[i]);
                if (config.getMenuBar(rootItems[i].getId()) != null) {
                    createMenuBar((JMenuBar)rootComponents[i], rootItems[i].getId());
                    if (rootComponents[i] instanceof JComponent) {
                        ((JComponent)rootComponents[i]).revalidate();
                    }
                    rootComponents[i].repaint();
                }
            } else
            if (rootItems[i] instanceof ToolBar) {
                ((Container)rootComponents[i]).removeAll();
                componentTable.unregisterComponent(rootItems[i]);
                if (config.getToolBar(rootItems[i].getId()) != null) {
                    createToolBar((JToolBar)rootComponents[i], rootItems[i].getId());
                    if (rootComponents[i] instanceof JComponent) {
                        ((JComponent)rootComponents[i]).revalidate();
                    }
                    rootComponents[i].repaint();
                }
            } else
            if (rootItems[i] instanceof PopupMenu) {
                ((Container)rootComponents[i]).removeAll();
                componentTable.unregisterComponent(rootItems[i]);
                if (config.getPopupMenu(rootItems[i].getId()) != null) {
                    createPopupMenu((JPopupMenu)rootComponents[i], rootItems[i].getId());
                    if (rootComponents[i] instanceof JComponent) {
                        ((JComponent)rootComponents[i]).revalidate();
                    }
                    rootComponents[i].repaint();
                }
            }
        }
        
        // Listeners are notified only after every root has been rebuilt.
        fireWidgetMakerEvent(new WidgetMakerEvent(this));
    }
    
    /*-------------- Configuration and action targets --------------*/
    
    public void setApplicationConfig(ApplicationConfig config) {
        // Detaches from the previous config so its events stop reaching this object. The new
        // config must not be null, because a listener is added to it before restruct rebuilds the
        // registered roots against it.
        if (this.config != null) {
            this.config.removeApplicationConfigListener(configListener);
        }
        this.config = config;
        config.addApplicationConfigListener(configListener);
        restruct();
    }
    
    public ApplicationConfig getApplicationConfig() {
        return config;
    }
    
    public WidgetSettings getWidgetSettings() {
        return settings;
    }
    
    /**
     * A null targetId replaces the default target. Components already built keep their Actions
     * until they are rebuilt, for example by restruct.
     */
    public void setActionTargetObject(String targetId, Object actionTarget) {
        actionTargetTable.put(targetId, actionTarget);
    }
    
    public void removeActionTargetObject(String targetId) {
        actionTargetTable.remove(targetId);
    }
    
    /*-------------- Create empty widget --------------*/
    
    public JToolBar createEmptyToolBar() {
        return WidgetMaker.createToolBar(settings);
    }
    
    public JMenuBar createEmptyMenuBar() {
        return WidgetMaker.createMenuBar(settings);
    }
    
    public JPopupMenu createEmptyPopupMenu() {
        return WidgetMaker.createPopupMenu(settings);
    }
    
    /*-------------- Create/Append ToolBar --------------*/
    
    public JToolBar createToolBar(String toolBarId) {
        JToolBar toolBar = createEmptyToolBar();
        return createToolBar(toolBar, toolBarId);
    }
    
    /**
     * Releases any earlier registration for this id first, so the definition maps only to this
     * tool bar. The id must exist in the config, since its definition is used without a null
     * check. Separators are added straight to the tool bar and are not registered.
     */
    public JToolBar createToolBar(JToolBar toolBar, String toolBarId) {
        releaseToolBar(toolBarId);
        ToolBar toolBarDef = config.getToolBar(toolBarId);
        componentTable.registerComponent(toolBarDef, toolBar);
        for (int i = 0; i < toolBarDef.getChildrenCount(); i++) {
            ToolBarItem item = toolBarDef.get(i);
            if (item.isSeparator()) {
                toolBar.addSeparator();
            } else {
                toolBar.add(createToolBarItem(toolBar, item));
            }
        }
        return toolBar;
    }
    
    /**
     * Groups become nested tool bars. Any other item gets its Action, then a widget picked by its
     * type: toggle button, button, check box, a class named by any other non-null type, or a plain
     * button when the type is null. A missing action definition raises WidgetRuntimeException.
     * Only items inserted through the config listener reach the separator branch.
     */
    private JComponent createToolBarItem(Container container, ToolBarItem item) {
        if (item.isSeparator()) {
            return new JToolBar.Separator();
        }
        JComponent component;
        if (item instanceof ToolBarVerticalItem) {
            component = createToolBarVerticalItem(container, (ToolBarVerticalItem)item);
        } else if (item instanceof ToolBarHorizontalItem) {
            component = createToolBarHorizontalItem(container, (ToolBarHorizontalItem)item);
        } else {
            Object actionTarget = actionTargetTable.get(item.getTargetId());
            Action action = getActionObject(actionTarget, item.getId());
            if (action == null) {
                throw new WidgetRuntimeException("Undefined action id:" + item.getId());
            }
            // Toggle buttons follow the Action's selected value through initSelectableActionItem.
            if (ToolBarItem.TOGGLE_BUTTON.equals(item.getType())) {
                AbstractButton button = new JToggleButton(action);
                initSelectableActionItem(action, container, button);
                button.setFocusPainted(false);
                component = button;
            } else if (ToolBarItem.BUTTON.equals(item.getType())) {
                JButton button = new JButton(action);
                button.setBorderPainted(false);
                component = button;
            } else if (ToolBarItem.CHECKBOX_BUTTON.equals(item.getType())) {
                JCheckBox checkBox = new JCheckBox(action);
                component = checkBox;
            } else
            if (item.getType() != null) {
                component = createCustomComponent(action, item.getType(), JComponent.class);
            } else {
                component = new JButton(action);
            }
            // When the Action has a small icon, the text is cleared so the button shows the icon
            // only; without an icon the text stays as the label.
            if (component instanceof AbstractButton) {
                if (action.getValue(Action.SMALL_ICON) != null) {
                    ((AbstractButton)component).setText("");
                }
            }
        }
        componentTable.registerComponent(item, component);
        return component;
    }
    
    /**
     * A vertical group is a non-floatable, borderless tool bar. Another vertical group directly
     * inside it is rejected, but a horizontal group inside a vertical one, and the reverse, is
     * allowed.
     */
    private JComponent createToolBarVerticalItem(Container container, ToolBarVerticalItem verticalItem) {
        JToolBar verticalBar = WidgetMaker.createToolBar(settings);
        verticalBar.setFloatable(false);
        verticalBar.setBorder(null);
        verticalBar.setOrientation(JToolBar.VERTICAL);
        for (int i = 0; i < verticalItem.getChildrenCount(); i++) {
            ToolBarItem item = verticalItem.get(i);
            if (item instanceof ToolBarVerticalItem) {
                throw new WidgetRuntimeException("Nested vertical element");
            }
            verticalBar.add(createToolBarItem(verticalBar, item));
        }
        componentTable.registerComponent(verticalItem, verticalBar);
        return verticalBar;
    }

    /**
     * Mirrors the vertical case: horizontal groups directly inside a horizontal group raise
     * WidgetRuntimeException.
     */
    private JComponent createToolBarHorizontalItem(Container container, ToolBarHorizontalItem horizontalItem) {
        JToolBar horizontalBar = WidgetMaker.createToolBar(settings);
        horizontalBar.setFloatable(false);
        horizontalBar.setBorder(null);
        horizontalBar.setOrientation(JToolBar.HORIZONTAL);
        for (int i = 0; i < horizontalItem.getChildrenCount(); i++) {
            ToolBarItem item = horizontalItem.get(i);
            if (item instanceof ToolBarHorizontalItem) {
                throw new WidgetRuntimeException("Nested horizontal element");
            }
            horizontalBar.add(createToolBarItem(horizontalBar, item));
        }
        componentTable.registerComponent(horizontalItem, horizontalBar);
        return horizontalBar;
    }
    
    
    /*-------------- Create/Append MenuBar --------------*/

    public JMenuBar createMenuBar(String id) {
        JMenuBar menuBar = createEmptyMenuBar();
        return createMenuBar(menuBar, id);
    }
    
    /**
     * Top-level menus whose id has no action definition are skipped silently, while createMenu and
     * createMenuItem throw for an undefined id.
     */
    public JMenuBar createMenuBar(JMenuBar menuBar, String menuBarId) {
        releaseMenuBar(menuBarId);
        MenuBar menuBarDef = config.getMenuBar(menuBarId);
        componentTable.registerComponent(menuBarDef, menuBar);
        for (int i = 0; i < menuBarDef.getChildrenCount(); i++) {
            Menu menu = menuBarDef.get(i);
            if (config.getAction(menu.getId()) != null) {
                menuBar.add(createMenu(menuBar, menu));
            }
        }
        return menuBar;
    }

    /**
     * Children are built and registered before the menu itself is registered. The tooltip set from
     * the Action is cleared.
     */
    protected JMenu createMenu(Component parentComponent, Menu itemDef) {
        Object actionTarget = actionTargetTable.get(itemDef.getTargetId());
        Action action = getActionObject(actionTarget, itemDef.getId());
        if (action == null) {
            throw new WidgetRuntimeException("Undefined action id" + itemDef.getId());
        }
        JMenu menu = new JMenu(action);
        createMenuChildren(menu, itemDef);
        componentTable.registerComponent(itemDef, menu);
        menu.setToolTipText(null);
        return menu;
    }
    
    protected void createMenuChildren(JMenu menu, Menu menuDef) {
        for (int j = 0; j < menuDef.getChildrenCount(); j++) {
            MenuItem itemDef = menuDef.get(j);
            if (itemDef.isSeparator()) {
                menu.addSeparator();
            } else {
                menu.add(createMenuItem(menu, itemDef));
            }
        }
    }
    
    /**
     * Submenus are built through createMenu. For other items a ComponentBuilder on the definition
     * takes precedence over the type string, and its result must be a JMenuItem. A type that
     * matches no built-in name is treated as a class name. Every non-menu item gets a selection
     * listener, so even a plain item follows the Action's selected value.
     */
    protected JComponent createMenuItem(Container parentMenu, final MenuItem itemDef) {
        if (itemDef.isSeparator()) {
            return new JSeparator();
        }
        Object actionTarget = actionTargetTable.get(itemDef.getTargetId());
        Action action = getActionObject(actionTarget, itemDef.getId());
        if (action == null) {
            throw new WidgetRuntimeException("Undefined action id:" + itemDef.getId());
        }
        JMenuItem menuItem;
        if (itemDef instanceof Menu) {
            menuItem = createMenu(parentMenu, (Menu)itemDef);
        } else {
            if (itemDef.getComponentBuilder() == null) {
                if ("checkBoxButtonMenuItem".equals(itemDef.getType())) {
                    menuItem = new JCheckBoxMenuItem(action);
                } else if ("radioButtonMenuItem".equals(itemDef.getType())) {
                    menuItem = new JRadioButtonMenuItem(action);
                } else if ("menuitem".equals(itemDef.getType())) {
                    menuItem = new JMenuItem(action);
                } else
                if (itemDef.getType() != null) {
                    menuItem = createCustomComponent(action, itemDef.getType(), JMenuItem.class);
                } else {
                    menuItem = new JMenuItem(action);
                }
            } else {
                menuItem = (JMenuItem)itemDef.getComponentBuilder().buildComponent(action, itemDef);
            }
            initSelectableActionItem(action, parentMenu, menuItem);
        }
        componentTable.registerComponent(itemDef, menuItem);
        menuItem.setToolTipText(null);
        return menuItem;
    }

    /**
     * The listener re-reads the selected value from the Action whenever that property changes. The
     * initial value is applied only when it is set. Storing by item means a second call for the
     * same button replaces the remembered listener.
     */
    protected void initSelectableActionItem(final Action action, Container container, final AbstractButton item) {
        // keeps the item's selection in sync with the action's "selected" value
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (ApplicationWidgetMaker.SELECTED_ACTION_KEY.equals(evt.getPropertyName())) {
                    Boolean selected = (Boolean)action.getValue(ApplicationWidgetMaker.SELECTED_ACTION_KEY);
                    item.setSelected(selected);
                }
            }

        };
        action.addPropertyChangeListener(listener);
        Boolean selected = (Boolean)action.getValue(ApplicationWidgetMaker.SELECTED_ACTION_KEY);
        if (selected != null) {
            item.setSelected(selected);
        }
        statusChangeListenerMap.put(item, listener);
    }
        
    /**
     * The type string is loaded as a class name through the config's class loader without
     * initializing it. It must be a subclass of superComponentClass and have a public constructor
     * taking one Action. Every reflection failure is rethrown as ApplicationConfigException.
     */
    protected <T extends JComponent> T createCustomComponent(Action action, String type, Class<T> superComponentClass) {
        ClassLoader cl = config.getClassLoader();
        Class<?> componentClass = null;
        try {
            componentClass = Class.forName(type, false, cl);
            if (!superComponentClass.isAssignableFrom(componentClass)) {
                throw new ApplicationConfigException(componentClass.getName() + " is not " + superComponentClass.getName());
            }
            Constructor<T> constructor = (Constructor<T>)componentClass.getConstructor(Action.class);
            return constructor.newInstance(action);
        } catch (ClassNotFoundException e) {
            throw new ApplicationConfigException(e);
        } catch (SecurityException e) {
            throw new ApplicationConfigException("This component doesn't have suitable constructor: " + componentClass.getName());
        } catch (NoSuchMethodException e) {
            throw new ApplicationConfigException("This component doesn't have suitable constructor: " + componentClass.getName());
        } catch (IllegalArgumentException e) {
            throw new ApplicationConfigException("Failed to instantiate component: " + componentClass.getName(), e);
        } catch (InstantiationException e) {
            throw new ApplicationConfigException("Failed to instantiate component: " + componentClass.getName(), e);
        } catch (IllegalAccessException e) {
            throw new ApplicationConfigException("Failed to instantiate component: " + componentClass.getName(), e);
        } catch (InvocationTargetException e) {
            throw new ApplicationConfigException("Failed to instantiate component: " + componentClass.getName(), e);
        }
    }
    
    /*-------------- Create PopupMenu --------------*/
    
    public JPopupMenu createPopupMenu(String id) {
        JPopupMenu menu = createEmptyPopupMenu();
        return createPopupMenu(menu, id);
    }
    
    /**
     * Like createMenuBar, but separators, submenus and plain items can all appear at the top
     * level.
     */
    public JPopupMenu createPopupMenu(JPopupMenu menu, String id) {
        releasePopupMenu(id);
        PopupMenu popupMenuDef = config.getPopupMenu(id);
        componentTable.registerComponent(popupMenuDef, menu);
        for (int i = 0; i < popupMenuDef.getChildrenCount(); i++) {
            MenuItem menuItemDef = popupMenuDef.get(i);
            if (menuItemDef.isSeparator()) {
                menu.addSeparator();
            } else if (menuItemDef instanceof Menu) {
                JMenu subMenu = createMenu(menu, (Menu)menuItemDef);
                menu.add(subMenu);
            } else {
                menu.add(createMenuItem(menu, menuItemDef));
            }
        }
        return menu;
    }
    
    
    
    /*-------------- Component releasing --------------*/
    
    public void releaseMenuBar(String id) {
        // Removes the registration for the menu bar definition with this id, so componentTable no
        // longer maps the definition to its component.
        componentTable.unregisterComponent(config.getMenuBar(id));
    }
    
    public void releasePopupMenu(String id) {
        componentTable.unregisterComponent(config.getPopupMenu(id));
    }
    
    public void releaseToolBar(String id) {
        componentTable.unregisterComponent(config.getToolBar(id));
    }
    
    /**
     * Unregisters the definitions of every menu bar, popup menu and tool bar in the current
     * config, whether or not a component was built for it.
     */
    public void release() {
        // menubar
        MenuBar[] menuBars = config.getMenuBars();
        int menuBarCount = menuBars.length;
        for (int i = 0; i < menuBarCount; i++) {
            WidgetItem item = menuBars[i];
            componentTable.unregisterComponent(item);
        }
        
        // popup menu
        PopupMenu[] popupMenus = config.getPopupMenus();
        int popupMenuCount = popupMenus.length;
        for (int i = 0; i < popupMenuCount; i++) {
            WidgetItem item = popupMenus[i];
            componentTable.unregisterComponent(item);
        }

        // toolbar
        ToolBar[] toolBars = config.getToolBars();
        int toolBarCount = toolBars.length;
        for (int i = 0; i < toolBarCount; i++) {
            WidgetItem item = toolBars[i];
            componentTable.unregisterComponent(item);
        }
    }
    
    /*-------------- Action object --------------*/
    
    public Action getActionObject(String id) {
        // Uses the default target stored under the null key.
        Object actionTarget = actionTargetTable.get(null);
        return getActionObject(actionTarget, id);
    }
    
    public Action getActionObject(Object actionTarget, String id) {
        return getActionObject(actionTarget, id, true);
    }
    
    public Action getActionObject(String id, boolean create) {
        Object actionTarget = actionTargetTable.get(null);
        return getActionObject(actionTarget, id, create);
    }
    
    /**
     * The set of target objects that currently have cached Actions.
     */
    public Set getActionTargetSet() {
        return actionObjectTable.getActionTargetSet();
    }
    
    public Collection<Action> getActions() {
        return actionObjectTable.getActions();
    }
    
    public Collection<Action> getActions(Object actionTarget) {
        return actionObjectTable.getActions(actionTarget);
    }
    
    /**
     * An id with no definition gives null. A cached Action is returned even when create is false.
     * Otherwise the definition's factory, or DefaultActionFactory, builds the Action, which is
     * cached. Factory failures are shown in an ExceptionDialog and give null, which the
     * widget-building methods turn into WidgetRuntimeException.
     */
    public Action getActionObject(Object actionTarget, String id, boolean create) {
        ActionDef def = config.getAction(id);
        if (def == null) {
            return null;
        }
        if (actionObjectTable.containActionObject(actionTarget, id)) {
            return actionObjectTable.getActionObject(actionTarget, id);
        }
        if (!create) {
            return null;
        }
        try {
            ActionFactory actionFactory = def.getActionFactory();
            if (actionFactory == null) {
                actionFactory = new DefaultActionFactory(null);
            }
            Action action = actionFactory.getAction(def, actionTarget);
            actionObjectTable.putActionObject(actionTarget, id, action);
            return action;
        } catch (WidgetException e) {
            new ExceptionDialog(e).showMessage();
        } catch (NoSuchMethodException e) {
            new ExceptionDialog(e).showMessage();
        }
        return null;
    }
    
    /*-------------- Get components by definition --------------*/
    
    public <T extends Component> T getComponentByActionID(String actionId, Class<T> componentClass) {
        return componentTable.getComponentByActionID(actionId, componentClass);
    }
    
    public Component getComponentByActionID(String actionId) {
        return componentTable.getComponentByActionID(actionId);
    }

    public <T extends Component> T[] getComponentsByActionID(String actionId, Class<T> componentClass) {
        return componentTable.getComponentsByActionID(actionId, componentClass);
    }
    
    public Component[] getComponentsByActionID(String actionId) {
        return componentTable.getComponentsByActionID(actionId);
    }
    
    public Component getRootComponent(WidgetItem widgetItem) {
        return componentTable.getRootComponent(widgetItem);
    }
    
    /*-------------- Get MenuBar --------------*/
    
    public JMenuBar getMenuBar(String id) {
        // Null when the config has no menu bar with this id; otherwise the component registered as
        // the root for that definition.
        MenuBar menuBar = config.getMenuBar(id);
        if (menuBar == null) {
            return null;
        }
        return (JMenuBar)getRootComponent(menuBar);
    }
    
    /*-------------- Get PopupMenu --------------*/
    
    public JPopupMenu getPopupMenu(String id) {
        // Null when the config has no popup menu with this id; otherwise the component registered
        // as the root for that definition.
        PopupMenu popupMenu = config.getPopupMenu(id);
        if (popupMenu == null) {
            return null;
        }
        return (JPopupMenu)getRootComponent(popupMenu);
    }
    
    /*-------------- Get ToolBar --------------*/
    
    public JToolBar getToolBar(String id) {
        // Null when the config has no tool bar with this id; otherwise the component registered as
        // the root for that definition.
        ToolBar toolBar = config.getToolBar(id);
        if (toolBar == null) {
            return null;
        }
        return (JToolBar)getRootComponent(toolBar);
    }
    
    /*-------------- Update action status --------------*/
    
    public void updateActionStatus() {
        // A null target means every cached Action is refreshed.
        updateActionStatus(null);
    }
    
    /**
     * Only Actions currently in the cache are visited, and of those only StatefulActions are
     * refreshed; the cache holds those created since the last restruct.
     */
    public void updateActionStatus(Object actionTarget) {
        Collection<?> actions;
        if (actionTarget == null) {
            actions = getActions();
        } else {
            actions = getActions(actionTarget);
        }
        Iterator<?> it = actions.iterator();
        while (it.hasNext()) {
            Action action = (Action)it.next();
            if (action != null && action instanceof StatefulAction) {
                ((StatefulAction)action).updateState();
            }
        }
    }
    
}
