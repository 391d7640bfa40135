/*
 * Builds Swing toolbars, menu bars and popup menus from named definitions in a ComponentConfig
 * read from a file. The constructor parses the config, then creates a WidgetMaker from the
 * config's action and component managers. setInjector passes a Guice injector on to that
 * WidgetMaker. Each create method walks its definition in index order, so widgets appear in config
 * order. An id of "-" becomes a separator, and nested Menu entries recurse into submenus.
 */
package jp.drarelor.tarp.desktop;

import com.google.inject.Injector;

import java.awt.Container;
import java.io.FileInputStream;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import jp.drarelor.tarp.desktop.config.ComponentConfig;
import jp.drarelor.tarp.desktop.config.Menu;
import jp.drarelor.tarp.desktop.config.MenuBar;
import jp.drarelor.tarp.desktop.config.MenuItem;
import jp.drarelor.tarp.desktop.config.ToolBar;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

public class ComponentMaker {

    private WidgetMaker widgetMaker;
    private ComponentConfig config;

    public ComponentMaker(final String filename, final String encoding,
                          final String themes) {
        try {
            // Any exception while reading the file or creating the WidgetMaker is shown in an
            // ExceptionDialog rather than thrown to the caller.
            config = new ComponentConfig
                    (OS.getInstance(), new FileInputStream(filename), encoding);
            widgetMaker = new WidgetMaker
                    (themes, config.getActionManager(), config.getComponentManager());
        } catch (Exception e) {
            new ExceptionDialog(e).show();
        }
    }

    public void setInjector(final Injector injector) {
        widgetMaker.setInjector(injector);
    }

    public JToolBar createToolBar(final String name) {
        ToolBar def = config.getToolBar(name);
        JToolBar toolBar = widgetMaker.createToolBar();
        for (int i = 0; i < def.getSize(); i++) {
            String id = def.get(i);
            // A "-" id adds a toolbar separator instead of asking the WidgetMaker for an item.
            if ("-".equals(id)) {
                toolBar.addSeparator();
            } else {
                widgetMaker.createToolbarItem(toolBar, id);
            }
        }
        return toolBar;
    }

    public JMenuBar createMenuBar(final String name) {
        MenuBar def = config.getMenuBar(name);
        JMenuBar menuBar = widgetMaker.createMenuBar();
        for (int i = 0; i < def.getSize(); i++) {
            Menu menu = def.get(i);
            // Each top-level Menu becomes a JMenu on the bar, and its children are then filled in
            // recursively.
            JMenu jmenu = widgetMaker.createMenu(menuBar, menu.getId());
            createMenuItem(jmenu, menu);
        }
        return menuBar;
    }

    public JPopupMenu createPopupMenu(final String name) {
        Menu def = config.getMenu(name);
        // Popup menus are created here directly, not through the WidgetMaker.
        JPopupMenu popupMenu = new JPopupMenu();
        for (int i = 0; i < def.getSize(); i++) {
            MenuItem menu = def.get(i);
            createMenuItem(popupMenu, menu);
        }
        return popupMenu;
    }

    public void createMenuItem(final JMenu menu, final Menu def) {
        for (int i = 0; i < def.getSize(); i++) {
            MenuItem cmenu = def.get(i);
            createMenuItem(menu, cmenu);
        }
    }

    private void createMenuItem(final Container menu, final MenuItem cmenu) {
        // Tested before the Menu check, so an entry with id "-" becomes a separator even if it is
        // a Menu. Example: entries open, "-", and a submenu recent give an item, a separator, then
        // a nested JMenu.
        if (cmenu.getId().equals("-")) {
            addSeparator(menu);
        } else if (cmenu instanceof Menu) {
            // Recursing through the public overload lets submenus nest to any depth the config
            // defines.
            JMenu newMenu = widgetMaker.createMenu(menu, cmenu.getId());
            createMenuItem(newMenu, (Menu) cmenu);
        } else {
            widgetMaker.createMenuItem(menu, cmenu.getId());
        }
    }

    private void addSeparator(final Container menu) {
        // Separators are added only to a JMenu or JPopupMenu; any other container is left
        // unchanged.
        if (menu instanceof JMenu) {
            ((JMenu) menu).addSeparator();
        }
        if (menu instanceof JPopupMenu) {
            ((JPopupMenu) menu).addSeparator();
        }
    }
}
