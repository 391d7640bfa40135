/*
 * Describes one menu action whose behaviour is a script function. It holds the runner, scope,
 * callable and menu type given at construction, plus display details (shortcut key, modifier,
 * tooltip, icon) that can be set afterwards. Each call to getActionListener asks the injector for
 * a CallbackActionListener and configures it with these values, so the listener runs the callable
 * with the stored runner and scope.
 */
package jp.drarelor.treeeditor.js;

import com.google.inject.Injector;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import jp.drarelor.tarp.desktop.AbstractItemDef;
import jp.drarelor.tarp.desktop.ActionDef;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScriptエンジンに関連づけられたアクション定義.
 * 
 */
public class JSActionDef extends AbstractItemDef implements ActionDef {
    
    /** ルートメニュー */
    public static final int TYPE_ROOT_MENU = 0;
    
    /** コンテキストメニュー */
    public static final int TYPE_CONTEXT_MENU = 1;
    
    private JSRunner jsRunner;
    private Scriptable scope;
    private String text;
    private Callable callable;
    /**
     * Decides whether the listener passes the focused node or the root node. It is not checked
     * here, and a value other than TYPE_ROOT_MENU or TYPE_CONTEXT_MENU makes the listener throw
     * when the action fires.
     */
    private int type;
    
    private int key;
    private int modifier;
    private String tooltips;
    private String icon;
    
    /**
     * インスタンス生成する.
     * 
     * @param text 文言
     * @param callable 呼び出されるファンクション
     * @param type メニュー種別
     * 
     * @throws IllegalArgumentException パラメータ不正の場合
     */
    public JSActionDef(JSRunner jsRunner, Scriptable scope, String text, Callable callable, int type) {
        
        if (jsRunner == null || scope == null || text == null || callable == null) throw new IllegalArgumentException();
        
        this.jsRunner = jsRunner;
        this.scope = scope;
        this.text = text;
        this.callable = callable;
        this.type = type;
        
        // By default the action has no shortcut, no modifier, no tooltip and no icon.
        this.key = KeyEvent.VK_UNDEFINED;
        this.modifier = 0;
        this.tooltips = null;
        this.icon = null;
    }
    
    /**{@inheritDoc} */
    @Override
    public ActionListener getActionListener(Injector injector) {

        if (injector == null) throw new IllegalArgumentException();
        
        // The injector supplies the listener's TreeEditorContext through its injected constructor.
        // The three setters that follow must run before the listener is used, since it has no
        // runner, callable or scope until then.
        CallbackActionListener l = injector.getInstance(CallbackActionListener.class);
        l.setCallback(jsRunner, callable);
        l.setType(type);
        l.setScope(scope);
        
        return l;
    }

    /**{@inheritDoc} */
    @Override
    public String getIcon() {
        
        return icon;
    }

    /**{@inheritDoc} */
    @Override
    public int getKey() {
        
        return key;
    }

    /**{@inheritDoc} */
    @Override
    public int getModifier() {

        return modifier;
    }

    /**{@inheritDoc} */
    @Override
    public String getText() {

        return text;
    }

    /**{@inheritDoc} */
    @Override
    public String getToolTips() {

        return tooltips;
    }

    /**
     * 文言を設定する.
     * 
     * @param text
     */
    public void setText(String text) {
        
        // Unlike the constructor, this setter accepts null.
        this.text = text;
    }

    /**
     * ショートカットキーを設定する.
     * 
     * @param key
     */
    public void setKey(int key) {
        
        this.key = key;
    }

    /**
     * ショートカットキー装飾子を設定する.
     * 
     * @param modifier
     */
    public void setModifier(int modifier) {

        this.modifier = modifier;
    }

    /**
     * ツールチップを設定する.
     * 
     * @param tooltips
     */
    public void setToolTips(String tooltips) {

        this.tooltips = tooltips;
    }

    /**
     * アイコンを設定する.
     * 
     * @param icon
     */
    public void setIcon(String icon) {

        this.icon = icon;
    }
}
