/*
 * Holds one action definition read from the settings file: text, tooltip, icon path, accelerator
 * key and modifier, and a listener class. WidgetMaker reads these values to build menu items and
 * buttons. It calls getActionListener to get the listener it binds to them.
 */
package jp.drarelor.tarp.desktop;

import com.google.inject.Injector;

import java.awt.event.ActionListener;

/**
 * 設定ファイルの&lt;action&gt;で定義されたアクション。
 * リスナはInjectorから生成するので、@Injectで親ウィンドウを受け取れる。
 */
public class DefaultActionDef extends AbstractItemDef implements ActionDef {

    private String id;
    private String text;
    private String toolTips;
    private String icon;
    /**
     * Zero means no accelerator; WidgetMaker.createMenuItem sets one only for a non-zero key,
     * combined with the modifier mask.
     */
    private int key;
    private int modifier;
    private Class<?> action;

    @Override
    public ActionListener getActionListener(final Injector injector) {
        // With no action class the item gets no listener, and WidgetMaker's bind leaves it unbound
        // in its default enabled state.
        if (action == null) {
            return null;
        }
        return (ActionListener) injector.getInstance(action);
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    @Override
    public String getToolTips() {
        return toolTips;
    }

    public void setToolTips(final String toolTips) {
        this.toolTips = toolTips;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    @Override
    public int getKey() {
        return key;
    }

    public void setKey(final int key) {
        this.key = key;
    }

    @Override
    public int getModifier() {
        return modifier;
    }

    public void setModifier(final int modifier) {
        this.modifier = modifier;
    }

    public Class<?> getAction() {
        return action;
    }

    public void setAction(final Class<?> action) {
        this.action = action;
    }
}
