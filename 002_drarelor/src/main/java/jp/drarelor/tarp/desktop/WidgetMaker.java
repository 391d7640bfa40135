/*
 * Builds Swing menus, menu items, toolbar buttons and popup menus from action and component
 * definitions looked up by id. Themes, images and alerts are forwarded to
 * jp.drarelor.widget.WidgetMaker. An id naming an action becomes an item whose listener the
 * Injector creates; any other id is looked up as a component, and the Injector creates that
 * component itself. setInjector therefore has to run before the instance item methods. When a
 * listener is a Swing Action, a property change listener keeps the item in step with it.
 */
package jp.drarelor.tarp.desktop;

import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.apache.commons.lang3.SystemUtils;

/**
 * 設定ファイルのアクション・部品定義からメニューやツールバーを作る。
 * テーマ、画像、警告の共通処理は jp.drarelor.widget.WidgetMaker に任せる。
 */
public class WidgetMaker {

    public static final String PLASTICXP = jp.drarelor.widget.WidgetMaker.PLASTICXP;

    private ActionManager actionManager;
    private ComponentManager componentManager;
    /**
     * Set after construction through setInjector; every listener and component that the instance
     * methods create comes from it.
     */
    private Injector injector;

    public WidgetMaker(final String themes, final ActionManager actionManager,
                       final ComponentManager componentManager) {
        // The theme name goes to the delegate's static selectThemes, and createToolBar and
        // createMenuBar read it back through its static getThemes.
        selectThemes(themes);
        this.actionManager = actionManager;
        this.componentManager = componentManager;
    }

    public void setInjector(final Injector injector) {
        this.injector = injector;
    }

    public JToolBar createToolBar() {
        return jp.drarelor.widget.WidgetMaker.createToolBar(jp.drarelor.widget.WidgetMaker.getThemes());
    }

    public JMenuBar createMenuBar() {
        return jp.drarelor.widget.WidgetMaker.createMenuBar(jp.drarelor.widget.WidgetMaker.getThemes());
    }

    public JMenu createMenu(final Container parent, final String id) {
        // Unlike the item methods, a menu needs an action definition; an unknown id throws
        // IllegalArgumentException before anything is added to the parent.
        ActionDef def = getActionDef(id);
        JMenu menu = new JMenu(def.getText());
        setIcon(menu, def.getIcon());
        menu.setToolTipText(def.getToolTips());
        parent.add(menu);
        return menu;
    }

    public Component createMenuItem(final Container parent, final String id) {
        ActionDef def = actionManager.get(id);
        // Action definitions win over component definitions. The component table is consulted only
        // when no action has this id, and createComponent throws if neither is defined.
        Component item = def == null ? createComponent(id) : createMenuItem(null, def, injector);
        parent.add(item);
        return item;
    }

    public Component createToolbarItem(final JToolBar toolBar, final String id) {
        ActionDef def = actionManager.get(id);
        // Same lookup order as for menu items, but an action becomes a JButton.
        Component item = def == null ? createComponent(id) : createButton(null, def, injector);
        toolBar.add(item);
        return item;
    }

    private ActionDef getActionDef(final String id) {
        ActionDef def = actionManager.get(id);
        if (def == null) {
            throw new IllegalArgumentException("undefined action: " + id);
        }
        return def;
    }

    private Component createComponent(final String id) {
        ComponentDef def = componentManager.get(id);
        // A definition without a class counts as undefined, so the error names both lookups that
        // failed.
        if (def == null || def.getComponent() == null) {
            throw new IllegalArgumentException("undefined action or component: " + id);
        }
        return (Component) injector.getInstance(def.getComponent());
    }

    /**
     * アクション定義からメニュー項目を作る。ToggleAction ならチェック付き。
     */
    public static JMenuItem createMenuItem(final JFrame frame, final ActionDef def, final Injector injector) {
        // The listener is fetched once, so the ToggleAction check and the bound listener are the
        // same instance. With no action class it is null and the item is a plain JMenuItem.
        ActionListener listener = def.getActionListener(injector);
        JMenuItem item = listener instanceof ToggleAction ? new JCheckBoxMenuItem() : new JMenuItem();
        item.setText(def.getText());
        setIcon(item, def.getIcon());
        item.setToolTipText(def.getToolTips());
        // Key 0 means no shortcut; otherwise, for example, KeyEvent.VK_S with
        // InputEvent.CTRL_DOWN_MASK gives Ctrl+S.
        if (def.getKey() != 0) {
            item.setAccelerator(KeyStroke.getKeyStroke(def.getKey(), def.getModifier()));
        }
        bind(item, listener);
        return item;
    }

    /**
     * アクション定義からツールバーのボタンを作る。画像があれば文字は出さない。
     */
    public static JButton createButton(final JFrame frame, final ActionDef def, final Injector injector) {
        JButton button = new JButton();
        setIcon(button, def.getIcon());
        // The icon stays null when the image is missing, and only then is the text shown.
        if (button.getIcon() == null) {
            button.setText(def.getText());
        }
        // Without a tooltip the text is used instead, so an icon-only button still has a tooltip.
        button.setToolTipText(def.getToolTips() != null ? def.getToolTips() : def.getText());
        button.setFocusable(false);
        bind(button, def.getActionListener(injector));
        return button;
    }

    /**
     * ポップアップメニューに定義(区切り、サブメニュー、アクション)を追加する。
     */
    public static void addComponent(final JPopupMenu popupMenu, final ItemDef def, final Injector injector) {
        addItem(popupMenu, def, injector);
    }

    private static void addItem(final Container parent, final ItemDef def, final Injector injector) {
        // Separators are added only to menus and popup menus and are dropped for any other parent;
        // definitions of other kinds are ignored.
        if (def instanceof SeparatorDef) {
            if (parent instanceof JMenu) {
                ((JMenu) parent).addSeparator();
            } else if (parent instanceof JPopupMenu) {
                ((JPopupMenu) parent).addSeparator();
            }
        } else if (def instanceof ContainerDef) {
            ContainerDef container = (ContainerDef) def;
            JMenu menu = new JMenu(container.getText());
            setIcon(menu, container.getIcon());
            menu.setToolTipText(container.getToolTips());
            // Children are added recursively in definition order, so nested ContainerDefs become
            // nested submenus; each submenu joins its parent only after it is filled.
            for (int i = 0; i < container.size(); i++) {
                addItem(menu, container.get(i), injector);
            }
            parent.add(menu);
        } else if (def instanceof ActionDef) {
            parent.add(createMenuItem(null, (ActionDef) def, injector));
        }
    }

    public static Component addComponent(final Container container, final Component component) {
        Component added = container.add(component);
        container.validate();
        return added;
    }

    private static void bind(final AbstractButton button, final ActionListener listener) {
        if (listener == null) {
            return;
        }
        button.addActionListener(listener);
        if (listener instanceof Action) {
            final Action action = (Action) listener;
            // The button starts with the action's current enabled state; the listener below keeps
            // this and the other properties in step afterwards.
            button.setEnabled(action.isEnabled());
            action.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent e) {
                    if ("enabled".equals(e.getPropertyName())) {
                        button.setEnabled(action.isEnabled());
                    } else if (ActionDef.SELECTED.equals(e.getPropertyName())) {
                        // Only an explicit Boolean.TRUE selects and only an explicit Boolean.FALSE
                        // hides, so a null value deselects the button but leaves it visible.
                        button.setSelected(Boolean.TRUE.equals(e.getNewValue()));
                    } else if (ActionDef.VISIBILITY.equals(e.getPropertyName())) {
                        button.setVisible(!Boolean.FALSE.equals(e.getNewValue()));
                    } else if (Action.NAME.equals(e.getPropertyName()) && button instanceof JMenuItem) {
                        button.setText((String) e.getNewValue());
                    }
                }
            });
        }
    }

    private static void setIcon(final AbstractButton button, final String icon) {
        Image image = getImage(button, icon);
        if (image != null) {
            button.setIcon(new ImageIcon(image));
        }
    }

    public static Image getImage(final Component comp, final String filename) {
        return jp.drarelor.widget.WidgetMaker.getImage(comp, filename);
    }

    /**
     * クラスパス上に画像があることを確かめる。
     * @throws IllegalArgumentException 見つからないとき
     */
    public static void verifyImage(final String filename) {
        // Class.getResource resolves a name without a leading slash relative to this class's
        // package. A null name is reported as not found rather than passed to getResource.
        if (filename == null || WidgetMaker.class.getResource(filename) == null) {
            throw new IllegalArgumentException("image not found: " + filename);
        }
    }

    public static void alert(final Frame owner, final String message) {
        jp.drarelor.widget.WidgetMaker.alert(owner, message);
    }

    public static void selectThemes(final String themes) {
        jp.drarelor.widget.WidgetMaker.selectThemes(themes);
    }

    /** Mac ではコマンドキー、それ以外では Ctrl キー。 */
    public static boolean isControlDown(final InputEvent e) {
        // On macOS the Command key takes the role Ctrl has elsewhere, so shortcuts test meta
        // there.
        return SystemUtils.IS_OS_MAC_OSX ? e.isMetaDown() : e.isControlDown();
    }

    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }
}
