/*
 * Holds one set of actions, menu bars, tool bars and popup menus, filled from an XML description
 * and shared with widgets that register against it. load sets the class loader, clears the old
 * tables, then runs a Loader whose tag handlers share one stack: opening tags create items and
 * push containers, and underscore-prefixed closing tags pop a container and attach it to the one
 * beneath. A config may have a parent; single lookups and the array getters fall back to or merge
 * with the parent's entries. Changes reach listeners through fireApplicationConfigEvent, and a
 * child re-fires every parent event except reloads.
 */
package jp.drarelor.widget;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.swing.event.EventListenerList;

import jp.drarelor.tarp.desktop.config.xml.Node;
import jp.drarelor.tarp.desktop.config.xml.ParserException;
import jp.drarelor.tarp.desktop.config.xml.TagEventAdapter;
import jp.drarelor.tarp.desktop.config.xml.XMLParser;
import jp.drarelor.widget.event.ApplicationConfigEvent;
import jp.drarelor.widget.event.ApplicationConfigListener;

public class ApplicationConfig {

    /**
     * Maps modifier names used in the XML "mod" attribute to InputEvent mask bits; parseModifier
     * ORs the matching values together.
     */
    static public Map<String, Integer> maskTable = null;

    /**
     * Maps key names used in the "key" and "mnemonic" attributes to KeyEvent virtual key codes;
     * any name not in the table is treated as VK_UNDEFINED by the callers below.
     */
    static public Map<String, Integer> keyTable = null;

    static {
        String os = System.getProperty("os.name");
        // Lower-casing first makes the prefix test case-insensitive, so the chosen value only
        // depends on whether os.name starts with the Mac OS X name.
        boolean mac = os.toLowerCase().startsWith("mac os x");

        maskTable = new HashMap<String, Integer>();
        maskTable.put("SHIFT", new Integer(InputEvent.SHIFT_MASK));
        maskTable.put("CTRL", new Integer(InputEvent.CTRL_MASK));
        maskTable.put("META", new Integer(InputEvent.META_MASK));
        maskTable.put("ALT", new Integer(InputEvent.ALT_MASK));
        // CTRL_OR_META lets one configuration name the platform's usual shortcut modifier: it
        // resolves to the Meta mask when running on Mac OS X and to the Ctrl mask everywhere else.
        maskTable.put("CTRL_OR_META", new Integer(mac ? InputEvent.META_MASK
                : InputEvent.CTRL_MASK));

        // Keys are the VK_ constant names without their prefix, so a configuration writes "F5" for
        // KeyEvent.VK_F5; lookups are case-sensitive except through parseMnemonic, which
        // upper-cases first.
        keyTable = new HashMap<String, Integer>();
        keyTable.put("ENTER", new Integer(KeyEvent.VK_ENTER));
        keyTable.put("BACK_SPACE", new Integer(KeyEvent.VK_BACK_SPACE));
        keyTable.put("TAB", new Integer(KeyEvent.VK_TAB));
        keyTable.put("CANCEL", new Integer(KeyEvent.VK_CANCEL));
        keyTable.put("CLEAR", new Integer(KeyEvent.VK_CLEAR));
        keyTable.put("SHIFT", new Integer(KeyEvent.VK_SHIFT));
        keyTable.put("CONTROL", new Integer(KeyEvent.VK_CONTROL));
        keyTable.put("ALT", new Integer(KeyEvent.VK_ALT));
        keyTable.put("PAUSE", new Integer(KeyEvent.VK_PAUSE));
        keyTable.put("CAPS_LOCK", new Integer(KeyEvent.VK_CAPS_LOCK));
        keyTable.put("ESCAPE", new Integer(KeyEvent.VK_ESCAPE));
        keyTable.put("SPACE", new Integer(KeyEvent.VK_SPACE));
        keyTable.put("PAGE_UP", new Integer(KeyEvent.VK_PAGE_UP));
        keyTable.put("PAGE_DOWN", new Integer(KeyEvent.VK_PAGE_DOWN));
        keyTable.put("END", new Integer(KeyEvent.VK_END));
        keyTable.put("HOME", new Integer(KeyEvent.VK_HOME));
        keyTable.put("LEFT", new Integer(KeyEvent.VK_LEFT));
        keyTable.put("UP", new Integer(KeyEvent.VK_UP));
        keyTable.put("RIGHT", new Integer(KeyEvent.VK_RIGHT));
        keyTable.put("DOWN", new Integer(KeyEvent.VK_DOWN));
        keyTable.put("COMMA", new Integer(KeyEvent.VK_COMMA));
        keyTable.put("MINUS", new Integer(KeyEvent.VK_MINUS));
        keyTable.put("PERIOD", new Integer(KeyEvent.VK_PERIOD));
        keyTable.put("SLASH", new Integer(KeyEvent.VK_SLASH));
        keyTable.put("0", new Integer(KeyEvent.VK_0));
        keyTable.put("1", new Integer(KeyEvent.VK_1));
        keyTable.put("2", new Integer(KeyEvent.VK_2));
        keyTable.put("3", new Integer(KeyEvent.VK_3));
        keyTable.put("4", new Integer(KeyEvent.VK_4));
        keyTable.put("5", new Integer(KeyEvent.VK_5));
        keyTable.put("6", new Integer(KeyEvent.VK_6));
        keyTable.put("7", new Integer(KeyEvent.VK_7));
        keyTable.put("8", new Integer(KeyEvent.VK_8));
        keyTable.put("9", new Integer(KeyEvent.VK_9));
        keyTable.put("SEMICOLON", new Integer(KeyEvent.VK_SEMICOLON));
        keyTable.put("EQUALS", new Integer(KeyEvent.VK_EQUALS));
        keyTable.put("A", new Integer(KeyEvent.VK_A));
        keyTable.put("B", new Integer(KeyEvent.VK_B));
        keyTable.put("C", new Integer(KeyEvent.VK_C));
        keyTable.put("D", new Integer(KeyEvent.VK_D));
        keyTable.put("E", new Integer(KeyEvent.VK_E));
        keyTable.put("F", new Integer(KeyEvent.VK_F));
        keyTable.put("G", new Integer(KeyEvent.VK_G));
        keyTable.put("H", new Integer(KeyEvent.VK_H));
        keyTable.put("I", new Integer(KeyEvent.VK_I));
        keyTable.put("J", new Integer(KeyEvent.VK_J));
        keyTable.put("K", new Integer(KeyEvent.VK_K));
        keyTable.put("L", new Integer(KeyEvent.VK_L));
        keyTable.put("M", new Integer(KeyEvent.VK_M));
        keyTable.put("N", new Integer(KeyEvent.VK_N));
        keyTable.put("O", new Integer(KeyEvent.VK_O));
        keyTable.put("P", new Integer(KeyEvent.VK_P));
        keyTable.put("Q", new Integer(KeyEvent.VK_Q));
        keyTable.put("R", new Integer(KeyEvent.VK_R));
        keyTable.put("S", new Integer(KeyEvent.VK_S));
        keyTable.put("T", new Integer(KeyEvent.VK_T));
        keyTable.put("U", new Integer(KeyEvent.VK_U));
        keyTable.put("V", new Integer(KeyEvent.VK_V));
        keyTable.put("W", new Integer(KeyEvent.VK_W));
        keyTable.put("X", new Integer(KeyEvent.VK_X));
        keyTable.put("Y", new Integer(KeyEvent.VK_Y));
        keyTable.put("Z", new Integer(KeyEvent.VK_Z));
        keyTable.put("OPEN_BRACKET", new Integer(KeyEvent.VK_OPEN_BRACKET));
        keyTable.put("BACK_SLASH", new Integer(KeyEvent.VK_BACK_SLASH));
        keyTable.put("CLOSE_BRACKET", new Integer(KeyEvent.VK_CLOSE_BRACKET));
        keyTable.put("NUMPAD0", new Integer(KeyEvent.VK_NUMPAD0));
        keyTable.put("NUMPAD1", new Integer(KeyEvent.VK_NUMPAD1));
        keyTable.put("NUMPAD2", new Integer(KeyEvent.VK_NUMPAD2));
        keyTable.put("NUMPAD3", new Integer(KeyEvent.VK_NUMPAD3));
        keyTable.put("NUMPAD4", new Integer(KeyEvent.VK_NUMPAD4));
        keyTable.put("NUMPAD5", new Integer(KeyEvent.VK_NUMPAD5));
        keyTable.put("NUMPAD6", new Integer(KeyEvent.VK_NUMPAD6));
        keyTable.put("NUMPAD7", new Integer(KeyEvent.VK_NUMPAD7));
        keyTable.put("NUMPAD8", new Integer(KeyEvent.VK_NUMPAD8));
        keyTable.put("NUMPAD9", new Integer(KeyEvent.VK_NUMPAD9));
        keyTable.put("MULTIPLY", new Integer(KeyEvent.VK_MULTIPLY));
        keyTable.put("ADD", new Integer(KeyEvent.VK_ADD));
        // Both spellings of the separator key are accepted as names.
        keyTable.put("SEPARATER", new Integer(KeyEvent.VK_SEPARATER));
        keyTable.put("SEPARATOR", new Integer(KeyEvent.VK_SEPARATOR));
        keyTable.put("SUBTRACT", new Integer(KeyEvent.VK_SUBTRACT));
        keyTable.put("DECIMAL", new Integer(KeyEvent.VK_DECIMAL));
        keyTable.put("DIVIDE", new Integer(KeyEvent.VK_DIVIDE));
        keyTable.put("DELETE", new Integer(KeyEvent.VK_DELETE));
        keyTable.put("NUM_LOCK", new Integer(KeyEvent.VK_NUM_LOCK));
        keyTable.put("SCROLL_LOCK", new Integer(KeyEvent.VK_SCROLL_LOCK));
        keyTable.put("F1", new Integer(KeyEvent.VK_F1));
        keyTable.put("F2", new Integer(KeyEvent.VK_F2));
        keyTable.put("F3", new Integer(KeyEvent.VK_F3));
        keyTable.put("F4", new Integer(KeyEvent.VK_F4));
        keyTable.put("F5", new Integer(KeyEvent.VK_F5));
        keyTable.put("F6", new Integer(KeyEvent.VK_F6));
        keyTable.put("F7", new Integer(KeyEvent.VK_F7));
        keyTable.put("F8", new Integer(KeyEvent.VK_F8));
        keyTable.put("F9", new Integer(KeyEvent.VK_F9));
        keyTable.put("F10", new Integer(KeyEvent.VK_F10));
        keyTable.put("F11", new Integer(KeyEvent.VK_F11));
        keyTable.put("F12", new Integer(KeyEvent.VK_F12));
        keyTable.put("F13", new Integer(KeyEvent.VK_F13));
        keyTable.put("F14", new Integer(KeyEvent.VK_F14));
        keyTable.put("F15", new Integer(KeyEvent.VK_F15));
        keyTable.put("F16", new Integer(KeyEvent.VK_F16));
        keyTable.put("F17", new Integer(KeyEvent.VK_F17));
        keyTable.put("F18", new Integer(KeyEvent.VK_F18));
        keyTable.put("F19", new Integer(KeyEvent.VK_F19));
        keyTable.put("F20", new Integer(KeyEvent.VK_F20));
        keyTable.put("F21", new Integer(KeyEvent.VK_F21));
        keyTable.put("F22", new Integer(KeyEvent.VK_F22));
        keyTable.put("F23", new Integer(KeyEvent.VK_F23));
        keyTable.put("F24", new Integer(KeyEvent.VK_F24));
        keyTable.put("PRINTSCREEN", new Integer(KeyEvent.VK_PRINTSCREEN));
        keyTable.put("INSERT", new Integer(KeyEvent.VK_INSERT));
        keyTable.put("HELP", new Integer(KeyEvent.VK_HELP));
        keyTable.put("META", new Integer(KeyEvent.VK_META));
        keyTable.put("BACK_QUOTE", new Integer(KeyEvent.VK_BACK_QUOTE));
        keyTable.put("QUOTE", new Integer(KeyEvent.VK_QUOTE));
        keyTable.put("KP_UP", new Integer(KeyEvent.VK_KP_UP));
        keyTable.put("KP_DOWN", new Integer(KeyEvent.VK_KP_DOWN));
        keyTable.put("KP_LEFT", new Integer(KeyEvent.VK_KP_LEFT));
        keyTable.put("KP_RIGHT", new Integer(KeyEvent.VK_KP_RIGHT));
        keyTable.put("DEAD_GRAVE", new Integer(KeyEvent.VK_DEAD_GRAVE));
        keyTable.put("DEAD_ACUTE", new Integer(KeyEvent.VK_DEAD_ACUTE));
        keyTable.put("DEAD_CIRCUMFLEX", new Integer(KeyEvent.VK_DEAD_CIRCUMFLEX));
        keyTable.put("DEAD_TILDE", new Integer(KeyEvent.VK_DEAD_TILDE));
        keyTable.put("DEAD_MACRON", new Integer(KeyEvent.VK_DEAD_MACRON));
        keyTable.put("DEAD_BREVE", new Integer(KeyEvent.VK_DEAD_BREVE));
        keyTable.put("DEAD_ABOVEDOT", new Integer(KeyEvent.VK_DEAD_ABOVEDOT));
        keyTable.put("DEAD_DIAERESIS", new Integer(KeyEvent.VK_DEAD_DIAERESIS));
        keyTable.put("DEAD_ABOVERING", new Integer(KeyEvent.VK_DEAD_ABOVERING));
        keyTable.put("DEAD_DOUBLEACUTE", new Integer(KeyEvent.VK_DEAD_DOUBLEACUTE));
        keyTable.put("DEAD_CARON", new Integer(KeyEvent.VK_DEAD_CARON));
        keyTable.put("DEAD_CEDILLA", new Integer(KeyEvent.VK_DEAD_CEDILLA));
        keyTable.put("DEAD_OGONEK", new Integer(KeyEvent.VK_DEAD_OGONEK));
        keyTable.put("DEAD_IOTA", new Integer(KeyEvent.VK_DEAD_IOTA));
        keyTable.put("DEAD_VOICED_SOUND", new Integer(KeyEvent.VK_DEAD_VOICED_SOUND));
        keyTable.put("DEAD_SEMIVOICED_SOUND", new Integer(KeyEvent.VK_DEAD_SEMIVOICED_SOUND));
        keyTable.put("AMPERSAND", new Integer(KeyEvent.VK_AMPERSAND));
        keyTable.put("ASTERISK", new Integer(KeyEvent.VK_ASTERISK));
        keyTable.put("QUOTEDBL", new Integer(KeyEvent.VK_QUOTEDBL));
        keyTable.put("LESS", new Integer(KeyEvent.VK_LESS));
        keyTable.put("GREATER", new Integer(KeyEvent.VK_GREATER));
        keyTable.put("BRACELEFT", new Integer(KeyEvent.VK_BRACELEFT));
        keyTable.put("BRACERIGHT", new Integer(KeyEvent.VK_BRACERIGHT));
        keyTable.put("AT", new Integer(KeyEvent.VK_AT));
        keyTable.put("COLON", new Integer(KeyEvent.VK_COLON));
        keyTable.put("CIRCUMFLEX", new Integer(KeyEvent.VK_CIRCUMFLEX));
        keyTable.put("DOLLAR", new Integer(KeyEvent.VK_DOLLAR));
        keyTable.put("EURO_SIGN", new Integer(KeyEvent.VK_EURO_SIGN));
        keyTable.put("EXCLAMATION_MARK", new Integer(KeyEvent.VK_EXCLAMATION_MARK));
        keyTable.put("INVERTED_EXCLAMATION_MARK", new Integer(KeyEvent.VK_INVERTED_EXCLAMATION_MARK));
        keyTable.put("LEFT_PARENTHESIS", new Integer(KeyEvent.VK_LEFT_PARENTHESIS));
        keyTable.put("NUMBER_SIGN", new Integer(KeyEvent.VK_NUMBER_SIGN));
        keyTable.put("PLUS", new Integer(KeyEvent.VK_PLUS));
        keyTable.put("RIGHT_PARENTHESIS", new Integer(KeyEvent.VK_RIGHT_PARENTHESIS));
        keyTable.put("UNDERSCORE", new Integer(KeyEvent.VK_UNDERSCORE));
        keyTable.put("FINAL", new Integer(KeyEvent.VK_FINAL));
        keyTable.put("CONVERT", new Integer(KeyEvent.VK_CONVERT));
        keyTable.put("NONCONVERT", new Integer(KeyEvent.VK_NONCONVERT));
        keyTable.put("ACCEPT", new Integer(KeyEvent.VK_ACCEPT));
        keyTable.put("MODECHANGE", new Integer(KeyEvent.VK_MODECHANGE));
        keyTable.put("KANA", new Integer(KeyEvent.VK_KANA));
        keyTable.put("KANJI", new Integer(KeyEvent.VK_KANJI));
        keyTable.put("ALPHANUMERIC", new Integer(KeyEvent.VK_ALPHANUMERIC));
        keyTable.put("KATAKANA", new Integer(KeyEvent.VK_KATAKANA));
        keyTable.put("HIRAGANA", new Integer(KeyEvent.VK_HIRAGANA));
        keyTable.put("FULL_WIDTH", new Integer(KeyEvent.VK_FULL_WIDTH));
        keyTable.put("HALF_WIDTH", new Integer(KeyEvent.VK_HALF_WIDTH));
        keyTable.put("ROMAN_CHARACTERS", new Integer(KeyEvent.VK_ROMAN_CHARACTERS));
        keyTable.put("ALL_CANDIDATES", new Integer(KeyEvent.VK_ALL_CANDIDATES));
        keyTable.put("PREVIOUS_CANDIDATE", new Integer(KeyEvent.VK_PREVIOUS_CANDIDATE));
        keyTable.put("CODE_INPUT", new Integer(KeyEvent.VK_CODE_INPUT));
        keyTable.put("JAPANESE_KATAKANA", new Integer(KeyEvent.VK_JAPANESE_KATAKANA));
        keyTable.put("JAPANESE_HIRAGANA", new Integer(KeyEvent.VK_JAPANESE_HIRAGANA));
        keyTable.put("JAPANESE_ROMAN", new Integer(KeyEvent.VK_JAPANESE_ROMAN));
        keyTable.put("KANA_LOCK", new Integer(KeyEvent.VK_KANA_LOCK));
        keyTable.put("INPUT_METHOD_ON_OFF", new Integer(KeyEvent.VK_INPUT_METHOD_ON_OFF));
        keyTable.put("CUT", new Integer(KeyEvent.VK_CUT));
        keyTable.put("COPY", new Integer(KeyEvent.VK_COPY));
        keyTable.put("PASTE", new Integer(KeyEvent.VK_PASTE));
        keyTable.put("UNDO", new Integer(KeyEvent.VK_UNDO));
        keyTable.put("AGAIN", new Integer(KeyEvent.VK_AGAIN));
        keyTable.put("FIND", new Integer(KeyEvent.VK_FIND));
        keyTable.put("PROPS", new Integer(KeyEvent.VK_PROPS));
        keyTable.put("STOP", new Integer(KeyEvent.VK_STOP));
        keyTable.put("COMPOSE", new Integer(KeyEvent.VK_COMPOSE));
        keyTable.put("ALT_GRAPH", new Integer(KeyEvent.VK_ALT_GRAPH));
        // Listing UNDEFINED lets a configuration name VK_UNDEFINED explicitly, the same value an
        // unknown name falls back to.
        keyTable.put("UNDEFINED", new Integer(KeyEvent.VK_UNDEFINED));
    }

    /**
     * Optional config to fall back on; set only by the one-argument constructor and never changed
     * afterwards.
     */
    private ApplicationConfig parent = null;

    /**
     * Action definitions owned by this config alone; parent actions are reached through getAction
     * and getActionIDSet instead.
     */
    private ActionDefTable actions = new ActionDefTable(this);

    /**
     * Menu bars registered with this config, keyed by id; addMenuBar keeps ids unique within this
     * table only.
     */
    private Map<String, MenuBar> menuBarTable = new HashMap<String, MenuBar>();

    /**
     * Tool bars registered with this config, keyed by id, unique within this table only.
     */
    private Map<String, ToolBar> toolBarTable = new HashMap<String, ToolBar>();

    /**
     * Popup menus registered with this config, keyed by id, unique within this table only.
     */
    private Map<String, PopupMenu> popupMenuTable = new HashMap<String, PopupMenu>();

    /**
     * Location the configuration came from, as set by callers; nothing in this class reads it
     * except getSourceURL.
     */
    private URL sourceURL = null;

    /**
     * Holds registered ApplicationConfigListener instances; fireApplicationConfigEvent reads a
     * snapshot array from it on each event.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Seeded from the clock and used only by genRandomHexString to make candidate action ids.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Binds one XMLParser to this config: the constructor registers one handler per tag name, and
     * load runs the parse, during which the parser calls those handlers and they write into the
     * enclosing config's tables.
     */
    private class Loader {

        private XMLParser parser;

        public Loader(XMLParser parser) {
            // Each action element becomes one ActionDef added straight to this config's own table;
            // it is not pushed on the widget stack, so it does not take part in nesting.
            parser.addTagEventListener("action", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");
                    String text = node.getString("text");
                    String tips = node.getString("tips");
                    String mod = node.getString("mod");
                    String key = node.getString("key");
                    String mnemonic = node.getString("mnemonic");
                    String icon = node.getString("icon");
                    String action = node.getString("action");

                    // A null or absent mod attribute yields 0, meaning no modifier.
                    int modCode = parseModifier(mod);

                    // HashMap.get also returns null for a null key, so a missing key attribute
                    // ends up as VK_UNDEFINED just like an unknown name.
                    Integer keyValue = keyTable.get(key);
                    if (keyValue == null) {
                        keyValue = new Integer(KeyEvent.VK_UNDEFINED);
                    }

                    int mnemonicCode = parseMnemonic(mnemonic);

                    ActionDef actionDef = new ActionDef(id);
                    actionDef.setText(text);
                    actionDef.setToolTips(tips);
                    actionDef.setModifier(modCode);
                    actionDef.setKey(keyValue);
                    actionDef.setMnemonic(mnemonicCode);
                    actionDef.setIcon(icon);

                    Class actionClass = null;
                    try {
                        if (action != null && action.length() > 0) {
                            // Reads the class loader field directly, so a loader set only on the
                            // parent config is not used here; with none set, Class.forName
                            // resolves the name instead.
                            ClassLoader cl = classLoader;
                            if (cl == null) {
                                actionClass = Class.forName(action);
                            } else {
                                actionClass = cl.loadClass(action);
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        // Wrapping the lookup failure in ParserException stops the whole parse at
                        // the first action whose class name cannot be resolved.
                        throw new ParserException(e);
                    }
                    // When the action attribute is null or empty, actionClass stays null and the
                    // factory is built with null.
                    actionDef.setActionFactory(new DefaultActionFactory(actionClass));
                    actions.add(actionDef);
                }
            });

            // Shared by every handler below: its top is the container that nested elements attach
            // to, so handlers rely on the parser calling them in document order with opening and
            // closing tags paired.
            final Stack<WidgetItem> widgetStack = new Stack<WidgetItem>();

            parser.addTagEventListener("menubar", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");
                    String targetId = node.getString("target");

                    // createMenuBar registers the bar at once, so a duplicate id throws
                    // WidgetRuntimeException here, before any children are read.
                    MenuBar menuBar = createMenuBar(id);
                    // Without a target attribute the bar keeps whatever target MenuBar starts
                    // with; children without their own target copy it from here.
                    if (targetId != null) {
                        menuBar.setTargetId(targetId);
                    }
                    widgetStack.push(menuBar);
                }
            });

            parser.addTagEventListener("menu", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");
                    String targetId = node.getString("target");

                    // createMenu does not register anything; the menu only becomes reachable when
                    // the matching _menu handler adds it to its parent.
                    Menu menu = createMenu(id);
                    if (targetId != null) {
                        menu.setTargetId(targetId);
                    } else {
                        // With no target attribute the menu inherits the target of the enclosing
                        // container; this peek throws EmptyStackException if a menu appears with
                        // nothing open above it.
                        WidgetItem parentItem = widgetStack.peek();
                        menu.setTargetId(parentItem.getTargetId());
                    }
                    widgetStack.push(menu);
                }
            });

            parser.addTagEventListener("_menu", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    // Pops the menu opened by the matching menu tag; the cast fails with
                    // ClassCastException if another element was left on top.
                    Menu menu = (Menu) widgetStack.pop();
                    // An empty stack after the pop means the menu had no enclosing container to
                    // attach to.
                    if (widgetStack.isEmpty()) {
                        throw new ParserException("Invalid configuration: menuitem's parent not found");
                    } else {
                        WidgetItem parentItem = widgetStack.peek();
                        if (parentItem instanceof Menu) {
                            // A nested menu's target is replaced by its parent menu's target even
                            // if it had its own target attribute; for example a menu with target
                            // "x" inside a menu whose target is "main" ends up with "main".
                            Menu parent = (Menu) widgetStack.peek();
                            menu.setTargetId(parent.getTargetId());
                            parent.add(menu);
                        } else if (parentItem instanceof MenuBar) {
                            // Under a menu bar the menu keeps the target it was given when opened.
                            MenuBar menuBar = (MenuBar) widgetStack.peek();
                            menuBar.add(menu);
                        }
                    }
                }
            });

            parser.addTagEventListener("menuitem", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");

                    // Menu items must sit directly inside a menu; any other container on top
                    // causes ClassCastException.
                    Menu parent = (Menu) widgetStack.peek();
                    // An id of "-" produces a separator instead of an item, and the type and
                    // target attributes are then ignored.
                    if ("-".equals(id)) {
                        parent.addSeparator();
                    } else {
                        String type = node.getString("type");
                        String targetId = node.getString("target");
                        MenuItem menuItem;
                        // Without a type attribute the item gets the "menuitem" type used by
                        // createMenuItem(String).
                        if (type == null) {
                            menuItem = createMenuItem(id);
                        } else {
                            menuItem = createMenuItem(type, id);
                        }

                        // Items take an explicit target when given, otherwise the target of the
                        // enclosing menu.
                        if (targetId != null) {
                            menuItem.setTargetId(targetId);
                        } else {
                            menuItem.setTargetId(parent.getTargetId());
                        }
                        parent.add(menuItem);
                    }
                }
            });

            // Check-box items follow the same rules as plain menu items, except that "-" is not
            // treated as a separator and the type is fixed.
            parser.addTagEventListener("checkboxitem", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");
                    String targetId = node.getString("target");

                    MenuItem menuItem = createCheckBoxButtonMenuItem(id);
                    Menu parent = (Menu) widgetStack.peek();
                    if (targetId != null) {
                        menuItem.setTargetId(targetId);
                    } else {
                        menuItem.setTargetId(parent.getTargetId());
                    }
                    parent.add(menuItem);
                }
            });

            // Radio items follow the same rules as check-box items, with the radio button type.
            parser.addTagEventListener("radioitem", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");
                    String targetId = node.getString("target");

                    MenuItem menuItem = createRadioButtonMenuItem(id);
                    Menu parent = (Menu) widgetStack.peek();
                    if (targetId != null) {
                        menuItem.setTargetId(targetId);
                    } else {
                        menuItem.setTargetId(parent.getTargetId());
                    }
                    parent.add(menuItem);
                }
            });

            parser.addTagEventListener("toolbar", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");

                    // Registers the tool bar immediately; a duplicate id in this config throws
                    // WidgetRuntimeException before its buttons are read.
                    ToolBar toolBar = createToolBar(id);
                    String targetId = node.getString("target");
                    // Without a target attribute the tool bar keeps its initial target, which
                    // buttons without their own target then copy.
                    if (targetId != null) {
                        toolBar.setTargetId(targetId);
                    }
                    widgetStack.push(toolBar);
                }
            });

            parser.addTagEventListener("button", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");
                    String targetId = node.getString("target");
                    String type = node.getString("type");

                    // The enclosing container may be a tool bar or a vertical or horizontal group;
                    // buttons attach to whichever of these is on top.
                    WidgetItem parent = widgetStack.peek();
                    // A "-" id adds a separator only when the button sits directly in a tool bar;
                    // inside a vertical or horizontal group it adds nothing.
                    if (id.equals("-")) {
                        if (parent instanceof ToolBar) {
                            ((ToolBar) parent).addSeparator();
                        }
                    } else {
                        ToolBarItem item;
                        // Without a type attribute the item is created as a plain
                        // ToolBarItem.BUTTON.
                        if (type == null) {
                            item = new ToolBarItem(ToolBarItem.BUTTON, id);
                        } else {
                            item = new ToolBarItem(type, id);
                        }
                        // Buttons take an explicit target when given, otherwise the target of the
                        // enclosing container.
                        if (targetId != null) {
                            item.setTargetId(targetId);
                        } else {
                            item.setTargetId(parent.getTargetId());
                        }

                        // Any other container type on top leaves the item unattached.
                        if (parent instanceof ToolBar) {
                            ((ToolBar) parent).add(item);
                        } else if (parent instanceof ToolBarVerticalItem) {
                            ((ToolBarVerticalItem) parent).add(item);
                        } else if (parent instanceof ToolBarHorizontalItem) {
                            ((ToolBarHorizontalItem) parent).add(item);
                        }
                    }
                }
            });

            // Same placement and separator rules as button, but the type is always TOGGLE_BUTTON
            // and no type attribute is read.
            parser.addTagEventListener("togglebutton", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");
                    String targetId = node.getString("target");

                    WidgetItem parent = widgetStack.peek();
                    if (id.equals("-")) {
                        if (parent instanceof ToolBar) {
                            ((ToolBar) parent).addSeparator();
                        }
                    } else {
                        // The toggle type is fixed here, unlike button, which honours a type
                        // attribute.
                        ToolBarItem item = new ToolBarItem(ToolBarItem.TOGGLE_BUTTON, id);
                        if (targetId != null) {
                            item.setTargetId(targetId);
                        } else {
                            item.setTargetId(parent.getTargetId());
                        }

                        if (parent instanceof ToolBar) {
                            ((ToolBar) parent).add(item);
                        } else if (parent instanceof ToolBarVerticalItem) {
                            ((ToolBarVerticalItem) parent).add(item);
                        } else if (parent instanceof ToolBarHorizontalItem) {
                            ((ToolBarHorizontalItem) parent).add(item);
                        }
                    }
                }
            });

            // Opens a group that lays items out vertically; it is pushed so nested buttons and
            // horizontal groups attach to it, and attached itself on _vertical.
            parser.addTagEventListener("vertical", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    WidgetItem parentItem = widgetStack.peek();
                    String targetId = node.getString("target");

                    ToolBarVerticalItem item = new ToolBarVerticalItem();
                    if (targetId != null) {
                        item.setTargetId(targetId);
                    } else {
                        // Without an explicit target, a vertical group directly inside another
                        // vertical group is rejected; with a target attribute the check is
                        // skipped.
                        if (parentItem instanceof ToolBarVerticalItem) {
                            throw new ParserException("Invalid configuration: bad vertical element's parent element");
                        }
                        item.setTargetId(parentItem.getTargetId());
                    }
                    widgetStack.push(item);
                }
            });

            parser.addTagEventListener("_vertical", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    // The cast means the popped element must be a ToolBarItem; a vertical group is
                    // expected on top.
                    ToolBarItem item = (ToolBarItem) widgetStack.pop();
                    if (widgetStack.isEmpty()) {
                        throw new ParserException("Invalid configuration: vertical's parent not found");
                    } else {
                        WidgetItem parentItem = widgetStack.peek();
                        // Vertical groups attach only to a tool bar or a horizontal group, and
                        // their target is overwritten with that parent's target; under any other
                        // parent the group is dropped.
                        if (parentItem instanceof ToolBar || parentItem instanceof ToolBarHorizontalItem) {
                            WidgetContainer<ToolBarItem> parent = (WidgetContainer<ToolBarItem>) widgetStack.peek();
                            item.setTargetId(parent.getTargetId());
                            parent.add(item);
                        }
                    }
                }
            });

            // Opens a group that lays items out horizontally; together with the checks here and in
            // _vertical, groups must alternate: tool bar, then vertical, then horizontal, and so
            // on.
            parser.addTagEventListener("horizontal", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    WidgetItem parentItem = widgetStack.peek();
                    String targetId = node.getString("target");

                    ToolBarHorizontalItem item = new ToolBarHorizontalItem();
                    if (targetId != null) {
                        item.setTargetId(targetId);
                    } else {
                        // Without an explicit target, a horizontal group may not sit directly in a
                        // tool bar or another horizontal group, which leaves a vertical group as
                        // its only accepted parent.
                        if (parentItem instanceof ToolBarHorizontalItem
                                || parentItem instanceof ToolBar) {
                            throw new ParserException("Invalid configuration: bad vertical element's parent element");
                        }
                        item.setTargetId(parentItem.getTargetId());
                    }
                    widgetStack.push(item);
                }
            });

            parser.addTagEventListener("_horizontal", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    ToolBarItem item = (ToolBarItem) widgetStack.pop();
                    if (widgetStack.isEmpty()) {
                        throw new ParserException("Invalid configuration: horizontal's parent not found");
                    } else {
                        WidgetItem parentItem = widgetStack.peek();
                        // Horizontal groups attach only under a vertical group, taking its target;
                        // under any other parent the popped group is discarded.
                        if (parentItem instanceof ToolBarVerticalItem) {
                            ToolBarVerticalItem parent = (ToolBarVerticalItem) widgetStack.peek();
                            item.setTargetId(parent.getTargetId());
                            parent.add(item);
                        }
                    }
                }
            });

            parser.addTagEventListener("popupmenu", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    String id = node.getString("id");

                    // Registers the popup menu immediately, so a duplicate id throws
                    // WidgetRuntimeException before its contents are read.
                    PopupMenu popupMenu = createPopupMenu(id);
                    String targetId = node.getString("target");
                    if (targetId != null) {
                        popupMenu.setTargetId(targetId);
                    }
                    widgetStack.push(popupMenu);
                }
            });

            parser.addTagEventListener("_popupmenu", new TagEventAdapter() {

                public void action(Node node) throws ParserException {
                    // Pops only when a popup menu is on top, so a mismatched closing tag leaves
                    // the stack unchanged rather than removing another element.
                    if (widgetStack.peek() instanceof PopupMenu) {
                        widgetStack.pop();
                    }
                }
            });

            // The handlers are all registered before the parser is stored, so by the time load can
            // call parse every tag name already has its handler.
            this.parser = parser;
        }

        /**
         * Runs the parse; any handler's ParserException or an I/O error ends it and propagates to
         * the caller of load.
         */
        public void load() throws IOException, ParserException {
            parser.parse();
        }
    }

    public ApplicationConfig() {
        super();
    }

    /**
     * Chains this config to a parent and forwards the parent's change events to this config's own
     * listeners, so widgets watching the child also see parent changes.
     */
    public ApplicationConfig(ApplicationConfig parent) {
        this.parent = parent;
        if (parent != null) {
            parent.addApplicationConfigListener(new ApplicationConfigListener() {

                public void itemRemoved(ApplicationConfigEvent event) {
                    fireApplicationConfigEvent(event);
                }

                public void itemChanged(ApplicationConfigEvent event) {
                    fireApplicationConfigEvent(event);
                }

                public void itemApppended(ApplicationConfigEvent event) {
                    fireApplicationConfigEvent(event);
                }

                // A parent reload is deliberately not forwarded; only load on this config fires
                // RELOADED to its listeners.
                public void configReloaded(ApplicationConfigEvent event) {
                }

                public void actionRemoved(ApplicationConfigEvent event) {
                    fireApplicationConfigEvent(event);
                }

                public void actionChanged(ApplicationConfigEvent event) {
                    fireApplicationConfigEvent(event);
                }

                public void actionApppended(ApplicationConfigEvent event) {
                    fireApplicationConfigEvent(event);
                }
            });
        }
    }

    /**
     * Splits the comma-separated list and ORs each known mask; for example "SHIFT,CTRL_OR_META"
     * gives SHIFT_MASK | META_MASK on Mac OS X and SHIFT_MASK | CTRL_MASK elsewhere. Tokens are
     * not trimmed or case-folded, so " CTRL" or "ctrl" match nothing and are silently skipped;
     * null gives 0.
     */
    public static int parseModifier(String mod) {
        int modCode = 0;
        if (mod != null) {
            StringTokenizer tokenizer = new StringTokenizer(mod, ",");
            while (tokenizer.hasMoreTokens()) {
                String modLabel = tokenizer.nextToken();
                Integer modValue = maskTable.get(modLabel);
                if (modValue != null) {
                    modCode = modCode | modValue.intValue();
                }
            }
        }
        return modCode;
    }

    /**
     * Upper-cases the name before the keyTable lookup, so "f" gives VK_F and "f1" gives VK_F1;
     * null, empty and unknown names all give VK_UNDEFINED.
     */
    public static int parseMnemonic(String mnemonic) {
        Integer mnemonicCode = null;
        if (mnemonic != null) {
            if (mnemonic.length() > 0) {
                mnemonicCode = keyTable.get(mnemonic.toUpperCase());
            }
        }
        if (mnemonicCode == null) {
            mnemonicCode = new Integer(KeyEvent.VK_UNDEFINED);
        }
        return mnemonicCode;
    }

    /**
     * Order matters: the class loader is set before parsing so action handlers see it, and clear
     * runs before the parse so the new document replaces rather than merges with old entries. If
     * parsing throws, RELOADED is not fired and the tables hold only what was read before the
     * failure.
     */
    public void load(InputStream is, String encoding, ClassLoader classLoader) throws IOException, ParserException {
        setClassLoader(classLoader);

        XMLParser parser = new XMLParser(is, encoding);

        clear();
        new Loader(parser).load();
        // Listeners are told only once the whole document has been read.
        fireApplicationConfigEvent(new ApplicationConfigEvent(this, ApplicationConfigEvent.RELOADED));
    }

    /**
     * Detaches the registered bars and popup menus from this config before dropping them, then
     * empties the action table and all three widget tables; the parent config is not touched.
     */
    public void clear() {
        releaseWidgetItems(toolBarTable.values());
        releaseWidgetItems(menuBarTable.values());
        releaseWidgetItems(popupMenuTable.values());
        actions.clear();
        toolBarTable.clear();
        menuBarTable.clear();
        popupMenuTable.clear();
    }

    /**
     * Class loader used to resolve action classes while loading; null means fall back as described
     * in the Loader's action handler.
     */
    private ClassLoader classLoader;

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * Walks up the parent chain until a config with its own class loader is found; returns null if
     * none in the chain has one.
     */
    public ClassLoader getClassLoader() {
        if (classLoader == null && parent != null) {
            return parent.getClassLoader();
        } else {
            return classLoader;
        }
    }

    /**
     * Clears each item's link back to this config so removed bars no longer refer to it.
     */
    private void releaseWidgetItems(Collection<? extends WidgetItem> items) {
        Iterator<? extends WidgetItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            WidgetItem item = (WidgetItem) iterator.next();
            item.setApplicationConfig(null);
        }
    }

    public void addApplicationConfigListener(ApplicationConfigListener listener) {
        listenerList.add(ApplicationConfigListener.class, listener);
    }

    public void removeApplicationConfigListener(ApplicationConfigListener listener) {
        listenerList.remove(ApplicationConfigListener.class, listener);
    }

    /**
     * Takes a snapshot of the listeners, then calls the one method matching the event type on each
     * of them; an unrecognised type reaches no listener.
     */
    protected void fireApplicationConfigEvent(ApplicationConfigEvent event) {
        ApplicationConfigListener[] listeners = listenerList.getListeners(ApplicationConfigListener.class);
        switch (event.getType()) {
        case ApplicationConfigEvent.RELOADED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].configReloaded(event);
            }
            break;
        case ApplicationConfigEvent.ACTION_APPENDED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].actionApppended(event);
            }
            break;
        case ApplicationConfigEvent.ACTION_REMOVED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].actionRemoved(event);
            }
            break;
        case ApplicationConfigEvent.ACTION_CHANGED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].actionChanged(event);
            }
            break;
        case ApplicationConfigEvent.ITEM_APPENDED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].itemApppended(event);
            }
            break;
        case ApplicationConfigEvent.ITEM_REMOVED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].itemRemoved(event);
            }
            break;
        case ApplicationConfigEvent.ITEM_CHANGED:
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].itemChanged(event);
            }
            break;
        default:
        }
    }

    public void setSourceURL(URL url) {
        sourceURL = url;
    }

    public URL getSourceURL() {
        return sourceURL;
    }

    /**
     * Adds to this config's own table; behaviour on duplicate ids is left to ActionDefTable.
     */
    public void addAction(ActionDef actionDef) {
        getActionDefTable().add(actionDef);
    }

    public void setAction(ActionDef actionDef) {
        getActionDefTable().set(actionDef);
    }

    /**
     * Refuses to remove an action still referenced by any tool bar, menu bar or popup menu,
     * including those inherited from the parent because the getters merge them in; otherwise it
     * removes the id from this config's own table only.
     */
    public void removeAction(String id) {
        boolean contains;
        contains = checkExistsActionID(getToolBars(), id);
        if (!contains) {
            contains = checkExistsActionID(getMenuBars(), id);
        }
        if (!contains) {
            contains = checkExistsActionID(getPopupMenus(), id);
        }

        if (contains) {
            throw new WidgetRuntimeException("Couldn't remove using action definition:" + id);
        }

        getActionDefTable().remove(id);
    }

    /**
     * Depth-first search of the item trees; root items are skipped for the id test, so a bar whose
     * own id equals the action id does not count, but their children are still searched. Returns
     * at the first match.
     */
    protected boolean checkExistsActionID(WidgetItem[] items, String actionId) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isRoot() && actionId.equals(items[i].getId())) {
                return true;
            }
            if (items[i] instanceof WidgetContainer) {
                WidgetContainer<?> container = (WidgetContainer<?>) items[i];
                if (this.checkExistsActionID(container.getChildren(), actionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeAction(ActionDef actionDef) {
        removeAction(actionDef.getId());
    }

    /**
     * With a parent, returns an unmodifiable union of the parent's ids and this config's ids;
     * without one, returns whatever set the action table itself hands out.
     */
    public Set<String> getActionIDSet() {
        Set<String> idSet;
        if (parent != null) {
            idSet = new HashSet<String>();
            idSet.addAll(parent.getActionIDSet());
            idSet.addAll(getActionDefTable().getActionIDSet());
            idSet = Collections.unmodifiableSet(idSet);
        } else {
            idSet = getActionDefTable().getActionIDSet();
        }
        return idSet;
    }

    /**
     * The parent is asked first, so a parent action shadows a child action with the same id; this
     * is the opposite priority to the tool bar, menu bar and popup menu getters.
     */
    public ActionDef getAction(String id) {
        if (parent != null) {
            ActionDef def = parent.getAction(id);
            if (def != null) {
                return def;
            }
        }
        return getActionDefTable().get(id);
    }

    protected ActionDefTable getActionDefTable() {
        return actions;
    }

    /**
     * Merges by id, parent first and then this config's own bars, so an own bar replaces a parent
     * bar with the same id; for example parent {main, edit} and child {main} give two bars, with
     * the child's "main". The array order follows the HashMap and is not fixed.
     */
    public ToolBar[] getToolBars() {
        if (parent != null) {
            Map<String, ToolBar> toolBarTable = new HashMap<String, ToolBar>();
            for (ToolBar toolBar : parent.getToolBars()) {
                toolBarTable.put(toolBar.getId(), toolBar);
            }
            for (ToolBar toolBar : this.toolBarTable.values()) {
                toolBarTable.put(toolBar.getId(), toolBar);
            }
            Collection<ToolBar> toolBarSet = toolBarTable.values();
            return toolBarSet.toArray(new ToolBar[toolBarSet.size()]);
        } else {
            Collection<ToolBar> toolBarSet = this.toolBarTable.values();
            return toolBarSet.toArray(new ToolBar[toolBarSet.size()]);
        }
    }

    /**
     * Same merge as getToolBars: own menu bars override parent menu bars with the same id, and
     * order is not fixed.
     */
    public MenuBar[] getMenuBars() {
        if (parent != null) {
            Map<String, MenuBar> menuBarTable = new HashMap<String, MenuBar>();
            for (MenuBar menuBar : parent.getMenuBars()) {
                menuBarTable.put(menuBar.getId(), menuBar);
            }
            for (MenuBar menuBar : this.menuBarTable.values()) {
                menuBarTable.put(menuBar.getId(), menuBar);
            }
            Collection<MenuBar> menuBarSet = menuBarTable.values();
            return menuBarSet.toArray(new MenuBar[menuBarSet.size()]);
        } else {
            Collection<MenuBar> menuBarSet = this.menuBarTable.values();
            return menuBarSet.toArray(new MenuBar[menuBarSet.size()]);
        }
    }

    /**
     * Same merge as getToolBars applied to popup menus.
     */
    public PopupMenu[] getPopupMenus() {
        if (parent != null) {
            Map<String, PopupMenu> popupMenuTable = new HashMap<String, PopupMenu>();
            for (PopupMenu popupMenu : parent.getPopupMenus()) {
                popupMenuTable.put(popupMenu.getId(), popupMenu);
            }
            for (PopupMenu popupMenu : this.popupMenuTable.values()) {
                popupMenuTable.put(popupMenu.getId(), popupMenu);
            }
            Collection<PopupMenu> popupMenuSet = popupMenuTable.values();
            return popupMenuSet.toArray(new PopupMenu[popupMenuSet.size()]);
        } else {
            Collection<PopupMenu> popupMenuBarSet = this.popupMenuTable.values();
            return popupMenuBarSet.toArray(new PopupMenu[popupMenuBarSet.size()]);
        }
    }

    /**
     * Looks in this config first and only asks the parent when the id is not registered here.
     */
    public ToolBar getToolBar(String id) {
        ToolBar toolBar = toolBarTable.get(id);
        if (toolBar == null && parent != null) {
            toolBar = parent.getToolBar(id);
        }
        return toolBar;
    }

    /**
     * Builds and registers the tool bar in one step, so it throws WidgetRuntimeException on an id
     * already used in this config.
     */
    public ToolBar createToolBar(String id) {
        ToolBar toolBar = new ToolBar(id);
        addToolBar(toolBar);
        return toolBar;
    }

    /**
     * Duplicate ids are checked only against this config's table, so a child may reuse a parent's
     * id and thereby shadow it in getToolBar and getToolBars.
     */
    public void addToolBar(ToolBar toolBar) {
        String id = toolBar.getId();
        if (toolBarTable.containsKey(id)) {
            throw new WidgetRuntimeException("conflicted id: " + id);
        }
        toolBarTable.put(id, toolBar);
        toolBar.setApplicationConfig(this);
    }

    /**
     * Builds an item without attaching it anywhere; the caller adds it to a container.
     */
    public ToolBarItem createToolBarItem(String type, String id) {
        return new ToolBarItem(type, id);
    }

    /**
     * A separator item has the SEPARATOR type and a null id.
     */
    public ToolBarItem createToolBarSeparator() {
        return new ToolBarItem(ToolBarItem.SEPARATOR, null);
    }

    /**
     * Looks in this config first and falls back to the parent chain.
     */
    public MenuBar getMenuBar(String id) {
        MenuBar menuBar = menuBarTable.get(id);
        if (menuBar == null && parent != null) {
            menuBar = parent.getMenuBar(id);
        }
        return menuBar;
    }

    public MenuBar createMenuBar(String id) {
        MenuBar menuBar = new MenuBar(id);
        addMenuBar(menuBar);
        return menuBar;
    }

    /**
     * Registers the menu bar and links it back to this config; ids must be unique within this
     * config only.
     */
    public void addMenuBar(MenuBar menuBar) {
        String id = menuBar.getId();
        if (menuBarTable.containsKey(id)) {
            throw new WidgetRuntimeException("conflicted id: " + id);
        }
        menuBarTable.put(id, menuBar);
        menuBar.setApplicationConfig(this);
    }

    /**
     * Unlike menu bars, menu items and menus are not registered; they become reachable only
     * through the container they are added to.
     */
    public MenuItem createMenuItem(String type, String id) {
        return new MenuItem(type, id);
    }

    public MenuItem createMenuItem(String id) {
        return new MenuItem("menuitem", id);
    }

    /**
     * Separators use the type "-" and a null id.
     */
    public MenuItem createMenuSeparator() {
        return new MenuItem("-", null);
    }

    public MenuItem createCheckBoxButtonMenuItem(String id) {
        return new MenuItem("checkBoxButtonMenuItem", id);
    }

    public MenuItem createRadioButtonMenuItem(String id) {
        return new MenuItem("radioButtonMenuItem", id);
    }

    public Menu createMenu(String id) {
        return new Menu(id);
    }

    /**
     * Looks in this config first and falls back to the parent chain.
     */
    public PopupMenu getPopupMenu(String id) {
        PopupMenu popupMenu = popupMenuTable.get(id);
        if (popupMenu == null && parent != null) {
            popupMenu = parent.getPopupMenu(id);
        }
        return popupMenu;
    }

    public PopupMenu createPopupMenu(String id) {
        PopupMenu popupMenu = new PopupMenu(id);
        addPopupMenu(popupMenu);
        return popupMenu;
    }

    /**
     * Registers the popup menu and links it back to this config; ids must be unique within this
     * config only.
     */
    public void addPopupMenu(PopupMenu popupMenu) {
        String id = popupMenu.getId();
        if (popupMenuTable.containsKey(id)) {
            throw new WidgetRuntimeException("conflicted id: " + id);
        }
        popupMenuTable.put(id, popupMenu);
        popupMenu.setApplicationConfig(this);
    }

    /**
     * Appends eight hex digits to the prefix and retries until the id is not already in this
     * config's own action table; parent actions are not consulted.
     */
    public String getNewRandomActionID(String prefix) {
        String id = prefix + genRandomHexString(4);
        while (actions.containsId(id)) {
            id = prefix + genRandomHexString(4);
        }
        return id;
    }

    /**
     * The argument is a byte count, so the result has twice that many characters; each byte is
     * masked to 0..255 and padded to two upper-case digits, for example byte -5 becomes 251 and
     * "FB", and byte 10 becomes "0A".
     */
    private String genRandomHexString(int length) {
        byte numbers[] = new byte[length];
        random.nextBytes(numbers);
        StringBuffer buffer = new StringBuffer(numbers.length * 2);
        for (int i = 0; i < numbers.length; i++) {
            int num = numbers[i] & 0xFF;
            if (num < 0x10) {
                buffer.append('0');
            }
            buffer.append(Integer.toHexString(num).toUpperCase());
        }
        return buffer.toString();
    }
}
