/*
 * Holds one component definition from the settings file: an id, and the class that WidgetMaker
 * asks the Injector for when an id has no action.
 */
package jp.drarelor.tarp.desktop;

import java.io.Serializable;

/**
 * 設定ファイルの&lt;component&gt;で定義された部品(IDとクラス)。
 */
public class ComponentDef implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Class<?> component;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public Class<?> getComponent() {
        return component;
    }

    public void setComponent(final Class<?> component) {
        this.component = component;
    }
}
