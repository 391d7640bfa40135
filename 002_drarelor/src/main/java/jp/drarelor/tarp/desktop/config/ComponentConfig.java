/*
 * Builds a UI definition from an XML stream. The constructor parses the whole input at once, and
 * handlers registered per tag fill an ActionManager, a ComponentManager and id-keyed tables of
 * menu bars, menus and tool bars. The handlers share state across events: menuBar and toolBar hold
 * the element most recently opened, and menuStack tracks nested menus so each menu is attached to
 * its parent when it closes. Action attributes are read through PlatformDependentNode, so
 * per-platform values apply. Modifier and key names become AWT masks and key codes through the two
 * static tables. After construction the getters return what was built.
 */
package jp.drarelor.tarp.desktop.config;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ActionManager;
import jp.drarelor.tarp.desktop.ComponentManager;
import jp.drarelor.tarp.desktop.config.xml.Node;
import jp.drarelor.tarp.desktop.config.xml.ParserException;
import jp.drarelor.tarp.desktop.config.xml.TagEventAdapter;
import jp.drarelor.tarp.desktop.config.xml.XMLParser;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

public class ComponentConfig {

    /**
     *  修飾子名のマップ
     */
    public static Map<String, Integer> maskTable = new HashMap<String, Integer>();
    /**
     * Maps key names to KeyEvent codes and is filled in the static block. Lookups are
     * case-sensitive, and a name that is not present yields null.
     */
    public static Map<String, Integer> keyTable;

    /**
     * Turns a plus-separated list of modifier names into an OR of InputEvent masks, and null or
     * blank input gives 0. For example "CTRL + SHIFT" yields CTRL_MASK | SHIFT_MASK, which is 2 |
     * 1 = 3. Repeating a name changes nothing, because OR is idempotent. An unknown name throws
     * IllegalArgumentException out of the action handler that called it.
     */
    private static int parseModifier(String mod) {
        if (mod == null) {
            return 0;
        }
        mod = mod.trim();
        if (mod.length() == 0) {
            return 0;
        }

        // StringTokenizer skips empty tokens, so "CTRL++SHIFT" or a trailing plus adds nothing. A
        // token made only of spaces trims to an empty name, which is not in maskTable and is
        // rejected.
        StringTokenizer tokenizer = new StringTokenizer(mod, "+");

        int result = 0;

        while (tokenizer.hasMoreTokens()) {
            String modElem = tokenizer.nextToken().trim();            
            Integer modValue = maskTable.get(modElem);            
            if (modValue == null) {
                throw new IllegalArgumentException("不明な修飾子: "+modElem);
            }
            result |= modValue.intValue();
        }

        return result;
    }

    /**
     * Read by the action handler to choose per-platform attribute values, so it must be set before
     * parsing starts, as the constructor does.
     */
    private Platform platform;
    private ActionManager actionManager = new ActionManager();
    private ComponentManager componentManager = new ComponentManager();
    /**
     * These three tables are keyed by the id attribute, and a repeated id replaces the earlier
     * entry, so the last definition wins.
     */
    private Map<String, MenuBar> menuBarTable = new HashMap<String, MenuBar>();
    private Map<String, Menu> menuTable = new HashMap<String, Menu>();
    private Map<String, ToolBar> toolBarTable = new HashMap<String, ToolBar>();
    /**
     * Holds the menus currently open, innermost on top. A menu is attached to its parent only when
     * its closing event pops it.
     */
    private Stack<Menu> menuStack = new Stack<Menu>();
    /**
     * The tool bar most recently opened. No handler clears it, so each button goes to the latest
     * toolbar seen, and the button handler needs a toolbar to have appeared earlier in the input.
     */
    private ToolBar toolBar;
    /**
     * Set inside a menubar element and reset at its end. Outermost menus closed outside any
     * menubar are therefore kept only in menuTable.
     */
    private MenuBar menuBar;
    private XMLParser parser;
        
    /**
     * Rejects a null platform before parsing, because the action handler reads it. The stream is
     * closed in the finally block whether parsing succeeds or throws, so the caller hands the
     * stream over.
     */
    public ComponentConfig(Platform platform, InputStream in, String encoding) throws IOException, ParserException {
        if (platform == null) {
            throw new IllegalArgumentException();
        }

        this.platform = platform;
        try {
            parser = new XMLParser(in, encoding);
            // load registers every handler and then parses, so all tables are complete when the
            // constructor returns.
            load(parser);
        }
        finally {
            in.close();
        }
    }

    /**
     * Resolves a class by name with Class.forName, which also initializes the class. A null or
     * empty name gives null without a dialog. A lookup failure such as ClassNotFoundException is
     * shown in an ExceptionDialog and also gives null, so loading continues with a null class.
     */
    public Class<?> createActionListenerClass(String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            return Class.forName(className);
        }
        catch (Exception e) {
            new ExceptionDialog(e).show();
            return null;
        }
    }

    /**
     * Resolves a class the same way as createActionListenerClass, but for component entries. A
     * class that cannot be loaded leaves the component id mapped to null.
     */
    public Class<?> createComponentClass(String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            return Class.forName(className);
        }
        catch (Exception e) {
            new ExceptionDialog(e).show();
            return null;
        }    
    }
    
    /**
     * Registers one handler per tag event and then calls parse, which fires them. The
     * underscore-prefixed names act as closing counterparts of the plain ones: _menubar clears
     * what menubar set, and _menu pops what menu pushed. All handlers must be registered before
     * parse runs.
     */
    private void load(XMLParser parser) throws IOException, EOFException, ParserException {
        
        //
        // <action>
        //
        parser.addTagEventListener("_action", new TagEventAdapter() {
            @Override
            public void action(Node rawNode) throws Exception {
                // Actions are handled only on the underscore event, and there is no opening
                // handler for them. Each attribute is read through PlatformDependentNode, so a
                // matching platform child overrides the action's own attributes one by one.
                PlatformDependentNode node = new PlatformDependentNode(platform, rawNode);
                String id = node.getString("id");
                String text = node.getString("text");
                String tips = node.getString("tips");
                String mod = node.getString("mod");
                String key = node.getString("key");
                String icon = node.getString("icon");
                String action = node.getString("action");
                
                // An unknown modifier name throws here, before anything is added to the action
                // manager.
                int modValue = parseModifier(mod);
                // A name not in keyTable yields null, and so does a null key, since HashMap
                // accepts null lookups. Either case falls back to VK_UNDEFINED.
                Integer keyValue = keyTable.get(key);
                if (keyValue == null) {
                    keyValue = new Integer(KeyEvent.VK_UNDEFINED);
                }

                // The listener class is resolved during loading. A bad class name shows a dialog
                // at this point and stores the action with a null class.
                actionManager.add(id, text, tips, modValue, keyValue, icon, createActionListenerClass(action));
            }
        });

        /*
         * <menubar>
         */
        parser.addTagEventListener("menubar", new TagEventAdapter() {
            @Override
            public void action(Node node) throws Exception {
                // Starts a new menu bar and makes it current, so outermost menus closed inside it
                // are appended to it.
                String id = node.getString("id");
                menuBar = new MenuBar();
                menuBarTable.put(id, menuBar);
            }
        });

        parser.addTagEventListener("_menubar", new TagEventAdapter() {
            @Override
            public void action(Node node) throws Exception {                
                // Clearing the current bar keeps later top-level menus from being added to a bar
                // whose element has ended.
                menuBar = null;
            }
        });


        /*
         * <menu>
         */
        parser.addTagEventListener("menu", new TagEventAdapter() {
            @Override
            public void action(Node node) throws Exception {
                String id = node.getString("id");
                // The menu is registered by id at once, so getMenu finds it even if it never gets
                // attached to a bar or parent. Items are added to it while it sits on top of the
                // stack.
                Menu menu = new Menu(id);
                menuStack.push(menu);
                menuTable.put(id, menu);
            }
        });

        parser.addTagEventListener("_menu", new TagEventAdapter() {
            @Override
            public void action(Node node) throws Exception {
                // Pops the menu that just closed. If the stack is now empty, the menu is outermost
                // and goes to the current menu bar, if there is one; otherwise it joins the
                // enclosing menu. Example: menubar, menu file, menu recent, close recent, close
                // file, so recent is added to file and then file is added to the bar.
                Menu menu = menuStack.pop();

                if (menuStack.size() == 0) {
                    if (menuBar != null) {
                        menuBar.add(menu);
                    }
                }
                else {
                    Menu parent = menuStack.peek();
                    parent.add(menu);
                }
            }
        });


        /*
         * <menuitem>
         */
        parser.addTagEventListener("menuitem", new TagEventAdapter() {
            @Override
            public void action(Node node) throws Exception {
                // Menu items are attached at once to the innermost open menu, so a menuitem must
                // appear inside a menu. On an empty stack, peek throws EmptyStackException.
                MenuItem menuItem = new MenuItem(node.getString("id"));                
                Menu parent = menuStack.peek();
                parent.add(menuItem);
            }
        });


        /*
         * <toolbar>
         */
        parser.addTagEventListener("toolbar", new TagEventAdapter() {
            @Override
            public void action(Node node) throws Exception {
                // Starts a new tool bar, registers it by id immediately and makes it the target of
                // the buttons that follow.
                String id = node.getString("id");
                toolBar = new ToolBar();
                toolBarTable.put(id, toolBar);                
            }
        });


        /*
         * <button>
         */
        parser.addTagEventListener("button", new TagEventAdapter() {
            @Override
            public void action(Node node) throws Exception {
                // An id of "-" becomes a separator, and other ids are appended in order. equals is
                // called on the id, so every button needs an id attribute.
                String id = node.getString("id");
                if (id.equals("-")) {
                    toolBar.addSeparator();
                }
                else {
                    toolBar.add(id);
                }
            }
        });


        /*
         * <component>
         */
        parser.addTagEventListener("component", new TagEventAdapter() {
            @Override
            public void action(Node node) throws Exception {
                // Maps the id to the class named by the class attribute. An empty or unloadable
                // name stores null for that id.
                String id = node.getString("id");
                String comp = node.getString("class");
                componentManager.add(id, createComponentClass(comp));
             }
        });


        // Every handler registered above fires from within this call, in the order the parser
        // reports events.
        parser.parse();
    }

    /**
     * This getter and the next two return null for an id that was never defined.
     */
    public ToolBar getToolBar(String id) {
        return toolBarTable.get(id);
    }

    public MenuBar getMenuBar(String id) {
        return menuBarTable.get(id);
    }

    public Menu getMenu(String id) {
        return menuTable.get(id);
    }

    /**
     * Delegates to the ActionManager that the action handler filled during loading.
     */
    public ActionDef getAction(String id) {
        return actionManager.get(id);
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    public ComponentManager getComponentManager() {
        return componentManager;
    }

    /**
     * Replaces the manager that getComponentManager returns. Component entries loaded by the
     * constructor stay in the previous manager.
     */
    public void setComponentManager(ComponentManager componentManager) {
        this.componentManager = componentManager;
    }
    

    static {
        // Fills maskTable after its field initializer has created the map. MENU takes the default
        // toolkit's menu shortcut mask, so it names the platform's usual shortcut modifier.
        // Because of this call, initializing this class depends on the AWT toolkit.
        maskTable.put("SHIFT", new Integer(InputEvent.SHIFT_MASK));        
        int menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();        
        maskTable.put("MENU", new Integer(menuMask));
        maskTable.put("CTRL", new Integer(InputEvent.CTRL_MASK));        
        maskTable.put("META", new Integer(InputEvent.META_MASK));
        // CMD is an alias for META and gives the same mask.
        maskTable.put("CMD", new Integer(InputEvent.META_MASK));
        maskTable.put("ALT", new Integer(InputEvent.ALT_MASK));        
        
        
        // Key names are the KeyEvent constant names without the VK_ prefix, so a config writes
        // "F5" for VK_F5.
        keyTable= new HashMap<String, Integer>();    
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
        keyTable.put("OPEN_BRACKET", new Integer(KeyEvent.VK_OPEN_BRACKET)); // [
        keyTable.put("BACK_SLASH", new Integer(KeyEvent.VK_BACK_SLASH));     // \
        keyTable.put("CLOSE_BRACKET", new Integer(KeyEvent.VK_CLOSE_BRACKET)); // ]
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
        // Both spellings are accepted as key names.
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
        keyTable.put("BRACELEFT", new Integer(KeyEvent.VK_BRACELEFT)); // {
        keyTable.put("BRACERIGHT", new Integer(KeyEvent.VK_BRACERIGHT)); // }
        keyTable.put("AT", new Integer(KeyEvent.VK_AT)); // @
        keyTable.put("COLON", new Integer(KeyEvent.VK_COLON)); // :
        keyTable.put("CIRCUMFLEX", new Integer(KeyEvent.VK_CIRCUMFLEX)); // ^
        keyTable.put("DOLLAR", new Integer(KeyEvent.VK_DOLLAR)); // $
        keyTable.put("EURO_SIGN", new Integer(KeyEvent.VK_EURO_SIGN)); // €
        keyTable.put("EXCLAMATION_MARK", new Integer(KeyEvent.VK_EXCLAMATION_MARK)); // !
        keyTable.put("INVERTED_EXCLAMATION_MARK", new Integer(KeyEvent.VK_INVERTED_EXCLAMATION_MARK)); // ¡
        keyTable.put("LEFT_PARENTHESIS", new Integer(KeyEvent.VK_LEFT_PARENTHESIS)); // (
        keyTable.put("NUMBER_SIGN", new Integer(KeyEvent.VK_NUMBER_SIGN)); // #
        keyTable.put("PLUS", new Integer(KeyEvent.VK_PLUS)); // +
        keyTable.put("RIGHT_PARENTHESIS", new Integer(KeyEvent.VK_RIGHT_PARENTHESIS)); // )
        keyTable.put("UNDERSCORE", new Integer(KeyEvent.VK_UNDERSCORE)); // _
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
        // UNDEFINED maps to the same code the action handler uses when a key name is missing or
        // unknown.
        keyTable.put("UNDEFINED", new Integer(KeyEvent.VK_UNDEFINED));
                
        // These aliases accept the full constant names for the arrow keys and map to the same
        // codes as UP, DOWN, LEFT and RIGHT.
        keyTable.put("VK_UP", new Integer(KeyEvent.VK_UP));
        keyTable.put("VK_DOWN", new Integer(KeyEvent.VK_DOWN));
        keyTable.put("VK_LEFT", new Integer(KeyEvent.VK_LEFT));
        keyTable.put("VK_RIGHT", new Integer(KeyEvent.VK_RIGHT));
    }

}
