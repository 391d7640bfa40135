/*
 * Script-facing popup menu that wraps the window's popup item definitions as a container and
 * builds new entries as item definitions. Actions are made through JSActionDef with the owner's
 * runner and scope. Separators and submenus wrap newly created definition objects.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.SeparatorDef;
import jp.drarelor.treeeditor.js.def.JSDefAction;
import jp.drarelor.treeeditor.js.def.JSDefContainer;
import jp.drarelor.treeeditor.js.def.JSDefSeparator;

public class JSPopupMenu extends JSDefContainer
                         implements JSMenu<ItemDef> {
  
  private JSAppContext owner;
  
  public JSPopupMenu(JSAppContext owner, JSWindow window) {
    // The container is built over the popup item definitions taken from the window's core context.
    super(owner, window.getCore().getContext().getPopupItemDefs());
    this.owner = owner;
  }
  
  @Override
  public String getText() {
    // The popup itself has no label, so this returns null.
    return null;
  }
  
  @Override
  public JSComponent<ItemDef> createMenuItem(String text, Object handler) {
    if (text == null || handler == null) {
      throw new IllegalArgumentException();
    }
    // Text and handler must both be non-null; the handler is bound to the owner's runner and scope
    // when the action definition is created.
    ActionDef action = JSActionDef.create(owner.getJSRunner(), owner.getScope(),
                                       text, handler, 1);
    return new JSDefAction(this.owner, action);
  }
  
  @Override
  public JSComponent<ItemDef> createSeparator() {
    return new JSDefSeparator(this.owner, new SeparatorDef());
  }
  
  @Override
  public JSContainer<ItemDef> createMenuContainer(String text) {
    if (text == null) {
      throw new IllegalArgumentException();
    }
    
    // A new, empty ContainerDef labelled with the text; this method does not add it to the menu.
    ContainerDef container = new ContainerDef();
    container.setText(text);
    return new JSDefContainer(this.owner, container);
  }
  
}
