/*
 * Static helpers that build Swing menus, toolbars and buttons, load images, and switch the global
 * look and feel. Toolbars, menu bars and popups take their JGoodies client properties from a
 * WidgetSettings, and popups reuse the menu bar values. Images come from a classpath resource or a
 * file path, and the calling thread blocks until loading ends. selectThemes turns a short name
 * into a look-and-feel class name, applies fresh default settings through configureUI, and stores
 * them as the shared settings that getThemes returns; both methods are synchronized on the class.
 * I/O errors in getImage and look-and-feel errors in configureUI are shown in an ExceptionDialog,
 * not thrown.
 */
package jp.drarelor.widget;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

/**
 * 各種ウィジットを作る時に使うユーティリティクラスです.
 *
 */
public class WidgetMaker {
    /** Windows. */
    public static String WINDOWS = "Windows";

    /** Plastic. */
    public static String PLASTIC = "Plastic";

    /** Plastic 3D. */
    public static String PLASTIC3D = "Plastic3D";

    /** Plastic XP. */
    public static String PLASTICXP = "PlasticXP";

    /** widget theme. */
    private static WidgetSettings widgetSettings = WidgetSettings.createDefault();


    /**
     * メッセージダイアログを表示します.
     *
     * @param owner 親frame.
     * @param message 表示するmessage.
     */
    public static void alert(Frame owner, String message) {
        // The dialog is modal, so this call blocks until the user dismisses it.
        JOptionPane.showMessageDialog(owner, message);
    }


    /**
     * JToolBarを生成します.
     * @return JToolBar
     * @param setting ツールバー設定.
     */
    public static JToolBar createToolBar(WidgetSettings setting) {
        final JToolBar toolBar = new JToolBar();
        // A floatable toolbar can be dragged out of its container; the rollover property asks
        // looks that support it to draw button borders only on hover.
        toolBar.setFloatable(true);
        toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

        /* set client property. */
        toolBar.putClientProperty("jgoodies.headerStyle", setting.getToolBarHeaderStyle());
        // These keys are read only by the JGoodies Looks UI delegates, and other looks ignore
        // them.
        toolBar.putClientProperty("Plastic.borderStyle", setting.getToolBarPlasticBorderStyle());
        toolBar.putClientProperty("jgoodies.windows.borderStyle", setting.getToolBarWindowsBorderStyle());
        toolBar.putClientProperty("Plastic.is3D", setting.getToolBar3DHint());
        return toolBar;
    }


    /**
     * JMenuBarを生成します.
     * @param setting
     */
    public static JMenuBar createMenuBar(WidgetSettings setting) {
        final JMenuBar menuBar = new JMenuBar();
        menuBar.putClientProperty("jgoodies.headerStyle",  setting.getMenuBarHeaderStyle());
        menuBar.putClientProperty("Plastic.borderStyle",
                setting.getMenuBarPlasticBorderStyle());
        menuBar.putClientProperty("jgoodies.windows.borderStyle",  setting.getMenuBarWindowsBorderStyle());
        menuBar.putClientProperty("Plastic.is3D", setting.getMenuBar3DHint());
        return menuBar;
    }

    /**
     * JPopupMenuを生成します.
     * @param setting
     */
    public static JPopupMenu createPopupMenu(WidgetSettings setting) {
        final JPopupMenu popupMenu = new JPopupMenu();
        // The popup uses the menu bar getters, so popups look the same as the menu bar.
        popupMenu.putClientProperty("jgoodies.headerStyle",  setting.getMenuBarHeaderStyle());
        popupMenu.putClientProperty("Plastic.borderStyle",
                setting.getMenuBarPlasticBorderStyle());
        popupMenu.putClientProperty("jgoodies.windows.borderStyle",  setting.getMenuBarWindowsBorderStyle());
        popupMenu.putClientProperty("Plastic.is3D", setting.getMenuBar3DHint());
        return popupMenu;
    }


    /**
     * JButtonを作成します.
     *
     * @param cont 親要素.
     * @param imageFile 画像ファイル.
     * @param caption キャプション. 画像がnullならこのキャプションを表示する.
     * @param tips 説明文.
     * @param listener リスナ.
     * @return JButton
     */
    public static JButton createImageButton(Container cont, String imageFile, String caption,
            String tips, ActionListener listener) {
        JButton button;
        Image image = getImage(cont, imageFile);
        // A null or empty name, a missing resource, or an I/O error all give a null image, and the
        // button then shows the caption text.
        if (image == null) {
            button = new JButton(caption);
        } else {
            button = new JButton(new ImageIcon(getImage(cont, imageFile)));
        }
        button.setToolTipText(tips);
        // A null listener is allowed and simply leaves the button without an action.
        if (listener != null) {
            button.addActionListener(listener);
        }
        // The button is already added to cont here, so adding it to another container would move
        // it away from cont.
        cont.add(button);
        return button;
    }

    /**
     * 絶対パスを指定して画像をゲットします.
     *
     * @param comp 親Compoent
     * @param filename 絶対パス(resource path)
     * @return Image
     */
    public static Image getImage(Component comp, String filename) {
        // Returns null for a null or empty name without touching the toolkit.
        if (filename == null || filename.length() == 0) return null;
        try {
            Toolkit tk = Toolkit.getDefaultToolkit();

            /* resource path */
            URL url = (WidgetMaker.class).getResource(filename);
            // getResource resolves a name without a leading slash relative to this class's
            // package, and returns null when nothing is found.
            if (url == null) {
                return null;
            }
            MediaTracker mt = new MediaTracker(comp);
            // The cast requires the URL content handler to return an ImageProducer, which holds
            // for the common image formats; other content throws an uncaught ClassCastException.
            Image image = tk.createImage((ImageProducer) url.getContent());
            mt.addImage(image, 0);
            try {
                // waitForID returns once loading of ID 0 has finished, whether it succeeded or
                // failed. An interrupt is swallowed, so the image may come back only partly
                // loaded.
                mt.waitForID(0);
            } catch (InterruptedException e) {
            }
            return image;
        } catch (IOException ioe) {
            // The error is shown to the user, and the method then falls through to return null.
            new ExceptionDialog(ioe).showMessage();
        }
        return null;
    }


    /**
     * ファイルパスで画像をゲットします.
     *
     * @param comp 親Compoent
     * @param filename ファイルパス(file path)
     * @return Image
     */
    public static Image getImageFile(Component comp, String filename) {
        if (filename == null || filename.length() == 0) return null;

        Toolkit tk = Toolkit.getDefaultToolkit();

        /* file path. */
        MediaTracker mt = new MediaTracker(comp);
        // Unlike getImage, a missing or unreadable file does not give null here; it gives an image
        // whose loading fails.
        Image image = tk.createImage(filename);
        mt.addImage(image, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException e) {
        }
        return image;
    }


    /**
     * テーマを設定します.
     * <br>
     * UIManagerの設定を変えた場合は、新たに生成された
     * コンポーネントから新しいルックフィールが適用されるため,
     * 必ずコンストラクタより前に実行します.
     *
     * @param widgetSettings
     */
    public static void configureUI(WidgetSettings widgetSettings) {
        /* Sets the default icon size for JGoodies optimized icons. */
        Options.setDefaultIconSize(new Dimension(18, 18));

        /* JGoodies Options. */
        Options.setUseNarrowButtons(widgetSettings.isUseNarrowButtons());
        Options.setTabIconsEnabled(widgetSettings.isTabIconsEnabled());

        /* Global options */
        UIManager.put("jgoodies.popupDropShadowEnabled", widgetSettings.isPopupDropShadowEnabled());

        /* Set LookAndFeel. */
        LookAndFeel selectedLaf = widgetSettings.getSelectedLookAndFeel();

        // instanceof also matches Plastic subclasses such as the 3D and XP variants, so they get
        // the theme, tab style and focus colours too.
        if (selectedLaf instanceof PlasticLookAndFeel) {
            PlasticLookAndFeel.setPlasticTheme(widgetSettings.getSelectedTheme());
            PlasticLookAndFeel.setTabStyle(widgetSettings.getPlasticTabStyle());
            PlasticLookAndFeel.setHighContrastFocusColorsEnabled(widgetSettings.isPlasticHighContrastFocusEnabled());
        } else if (selectedLaf.getClass() == MetalLookAndFeel.class) {
            // This exact class check skips Metal subclasses; plain Metal is reset to the default
            // theme instead of keeping whatever was set before.
            MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
        }

        // uninstall the current UI delegates of radio buttons and check boxes
        // before switching the look and feel
        JRadioButton radio = new JRadioButton();
        radio.getUI().uninstallUI(radio);
        JCheckBox checkBox = new JCheckBox();
        checkBox.getUI().uninstallUI(checkBox);

        try {
          // If the look cannot be installed, the error is shown and the previous look stays.
          // Components that already exist keep their old UI delegates.
          UIManager.setLookAndFeel(selectedLaf);
        } catch (Exception e) {
            new ExceptionDialog(e).showMessage();
        }
    }


    /**
     * get widget setting. default value created if no select.
     *
     * @return widgetSettings
     */
    public static synchronized WidgetSettings getThemes() {
        // Until selectThemes runs, this returns the defaults created when the class was loaded.
        return widgetSettings;
    }

    /**
     * create and select theme setting.
     *
     * @param lafShortName style name
     * @return widgetSettings
     */
    public static synchronized WidgetSettings selectThemes(String lafShortName) {
        // Each call starts from fresh defaults, so options from an earlier selection are not
        // carried over.
        WidgetSettings st = WidgetSettings.createDefault();
        String styleName = null;
        // Matching ignores case, so "plastic3d" selects the Plastic3DLookAndFeel class.
        if(WINDOWS.equalsIgnoreCase(lafShortName)){
            styleName = "com.jgoodies.looks.windows.WindowsLookAndFeel";
        }else if(PLASTIC.equalsIgnoreCase(lafShortName)){
            styleName = "com.jgoodies.looks.plastic.PlasticLookAndFeel";
        }else if(PLASTIC3D.equalsIgnoreCase(lafShortName)){
            styleName = "com.jgoodies.looks.plastic.Plastic3DLookAndFeel";
        }else if(PLASTICXP.equalsIgnoreCase(lafShortName)){
            styleName = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
        }else{
            // Any other value is taken as a full look-and-feel class name, and a null value stays
            // null.
            styleName = lafShortName;
        }

        // With a null name the UI is not reconfigured, but the default settings are still stored
        // and returned.
        if(styleName != null){
            st.setSelectedLookAndFeel(styleName);
            configureUI(st);
        }
        widgetSettings = st;

        return widgetSettings;
    }

    /**
     * 指定したリソースを取得します.
     *
     * @param clazz
     * @param filename
     * @return InputStream
     * @throws IOException
     */
    public static InputStream getWidgetConfig(Class clazz, String filename) throws IOException {
        // getResource resolves the name relative to clazz and returns null when it is missing,
        // which makes openStream throw NullPointerException. The caller must close the returned
        // stream.
        return clazz.getResource(filename).openStream();
    }
}
