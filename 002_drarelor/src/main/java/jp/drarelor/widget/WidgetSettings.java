/*
 * Holds the look-and-feel choice and JGoodies Looks options for menu bar and toolbar, with every
 * field initialised where declared so createDefault just returns a new instance. Only the look and
 * feel can change after construction, by class name; every other value keeps its initial value and
 * is read through getters. The Boolean fields can be null, and unboxing a null one would throw.
 */
package jp.drarelor.widget;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import javax.swing.LookAndFeel;

/**
 * ルック&amp;フィールとメニューバー・ツールバーの JGoodies Looks 設定。
 */
public class WidgetSettings {

    /**
     * PlasticXPLookAndFeel until setSelectedLookAndFeel replaces it.
     */
    private LookAndFeel selectedLookAndFeel = new PlasticXPLookAndFeel();

    private PlasticTheme selectedTheme = PlasticLookAndFeel.createMyDefaultTheme();

    private String plasticTabStyle = PlasticLookAndFeel.TAB_STYLE_DEFAULT_VALUE;

    private boolean useNarrowButtons = true;

    private boolean tabIconsEnabled = true;

    private boolean plasticHighContrastFocusEnabled = false;

    /**
     * Boxed like the 3D hints, but starts as FALSE rather than null.
     */
    private Boolean popupDropShadowEnabled = Boolean.FALSE;

    private HeaderStyle menuBarHeaderStyle = HeaderStyle.BOTH;

    /**
     * The border styles and 3D hints below start null, and their getters return that null
     * unchanged.
     */
    private BorderStyle menuBarPlasticBorderStyle = null;

    private BorderStyle menuBarWindowsBorderStyle = null;

    private Boolean menuBar3DHint = null;

    private HeaderStyle toolBarHeaderStyle = HeaderStyle.BOTH;

    private BorderStyle toolBarPlasticBorderStyle = null;

    private BorderStyle toolBarWindowsBorderStyle = null;

    private Boolean toolBar3DHint = null;

    public static WidgetSettings createDefault() {
        return new WidgetSettings();
    }

    /**
     * ルック&amp;フィールをクラス名で選びます.
     *
     * @param className LookAndFeel のクラス名
     */
    public void setSelectedLookAndFeel(String className) {
        try {
            // Reflection needs a public no-argument constructor; a missing class, a class that is
            // not a LookAndFeel, or a constructor that throws all land in the catch.
            selectedLookAndFeel = (LookAndFeel) Class.forName(className).newInstance();
        } catch (Exception e) {
            // Wraps the failure with its cause, and the previous look and feel stays selected
            // because the assignment never ran.
            throw new IllegalArgumentException("Can't create look and feel: " + className, e);
        }
    }

    public LookAndFeel getSelectedLookAndFeel() {
        return selectedLookAndFeel;
    }

    public PlasticTheme getSelectedTheme() {
        return selectedTheme;
    }

    public String getPlasticTabStyle() {
        return plasticTabStyle;
    }

    public boolean isUseNarrowButtons() {
        return useNarrowButtons;
    }

    public boolean isTabIconsEnabled() {
        return tabIconsEnabled;
    }

    public boolean isPlasticHighContrastFocusEnabled() {
        return plasticHighContrastFocusEnabled;
    }

    public Boolean isPopupDropShadowEnabled() {
        return popupDropShadowEnabled;
    }

    public HeaderStyle getMenuBarHeaderStyle() {
        return menuBarHeaderStyle;
    }

    public BorderStyle getMenuBarPlasticBorderStyle() {
        return menuBarPlasticBorderStyle;
    }

    public BorderStyle getMenuBarWindowsBorderStyle() {
        return menuBarWindowsBorderStyle;
    }

    public Boolean getMenuBar3DHint() {
        return menuBar3DHint;
    }

    public HeaderStyle getToolBarHeaderStyle() {
        return toolBarHeaderStyle;
    }

    public BorderStyle getToolBarPlasticBorderStyle() {
        return toolBarPlasticBorderStyle;
    }

    public BorderStyle getToolBarWindowsBorderStyle() {
        return toolBarWindowsBorderStyle;
    }

    public Boolean getToolBar3DHint() {
        return toolBar3DHint;
    }
}
