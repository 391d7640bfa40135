/*
 * Wraps a ContainerDef as a script-facing container node whose children are the definition's
 * ItemDefs. Reads go through a live child list that rewraps each item on demand via createWrapper,
 * which picks the wrapper class by the item's definition type and recurses for nested containers.
 * Writes through appendChild, insertBefore and removeChild change the underlying definition list
 * directly, and attached cores are given a callback that removes them from this list. The
 * key-stroke accessors throw UnsupportedOperationException for containers.
 */
package jp.drarelor.treeeditor.js.def;

import java.awt.Container;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.SeparatorDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSMenuItem;

public class JSDefContainer extends JSAbstractDefComponent
                            implements JSContainer<ItemDef>, JSMenuItem {
  private JSAppContext owner;
  private ContainerDef defs;

  /**
   * Live view: length and items are read from defs at each call, so changes made after
   * getChildNodes returns are visible through it.
   */
  private class JSChildDefs extends JSChildNodes<JSComponent<ItemDef>> {
    private static final long serialVersionUID = 1L;

    public JSChildDefs() {
      super(owner.getScope());
    }

    @Override
    public int getLength() {
      return defs.size();
    }

    @Override
    public JSComponent<ItemDef> item(int index) {
      ItemDef def = defs.get(index);
      return JSDefContainer.createWrapper(owner, def);
    }
  }

  /**
   * Only action, separator and container definitions can be wrapped; any other ItemDef subtype is
   * rejected with IllegalArgumentException.
   */
  public static JSComponent<ItemDef> createWrapper(JSAppContext owner, ItemDef comp) {
    if (comp == null) {
      throw new IllegalArgumentException();
    }
    if (comp instanceof ActionDef) {
      return new JSDefAction(owner, (ActionDef) comp);
    }
    else if (comp instanceof SeparatorDef) {
      return new JSDefSeparator(owner, (SeparatorDef) comp);
    }
    else if (comp instanceof ContainerDef) {
      return new JSDefContainer(owner, (ContainerDef) comp);
    }
    else {
      throw new IllegalArgumentException();
    }
  }

  public JSDefContainer(JSAppContext owner, ContainerDef defs) {
    super(owner, defs, Container.class);

    if (owner == null || defs == null) {
      throw new IllegalArgumentException();
    }

    this.owner = owner;
    this.defs = defs;
  }

  @Override
  public JSComponent<ItemDef> appendChild(JSComponent<ItemDef> node) {
    if (node == null) {
      throw new IllegalArgumentException();
    }
    // The context passed along with the core gives the node a way to remove that core from this
    // container's list when it is detached later.
    defs.add(node.getCoreForAttach(new JSComponent.AttachContext<ItemDef>() {
      @Override
      public void detachFromParent(ItemDef core) {
        if (core == null) {
          throw new IllegalArgumentException();
        }
        defs.remove(core);
      }
    }));
    return node;
  }

  @Override
  public JSChildNodes<JSComponent<ItemDef>> getChildNodes() {
    return new JSChildDefs();
  }

  @Override
  public JSComponent<ItemDef> insertBefore(JSComponent<ItemDef> newNode, JSComponent<ItemDef> refNode) {
    if (newNode == null) {
      throw new IllegalArgumentException();
    }
    // A null reference node means append at the end, exactly as appendChild does.
    if (refNode == null) {
      defs.add(newNode.getCoreForAttach(new JSComponent.AttachContext<ItemDef>() {
        @Override
        public void detachFromParent(ItemDef core) {
          if (core == null) {
            throw new IllegalArgumentException();
          }
          defs.remove(core);
        }
      }));
    }
    else {
      // Example: with defs [A, B], inserting C before B finds position 1 and yields [A, C, B]; a
      // reference node whose core is not in this list is rejected.
      int pos = defs.indexOf(refNode.getCore());
      if (pos < 0) {
        throw new IllegalArgumentException();
      }
      defs.add(pos, newNode.getCoreForAttach(new JSComponent.AttachContext<ItemDef>() {
        @Override
        public void detachFromParent(ItemDef core) {
          if (core == null) {
            throw new IllegalArgumentException();
          }
          defs.remove(core);
        }
      }));
    }
    return newNode;
  }

  @Override
  public JSComponent<ItemDef> removeChild(JSComponent<ItemDef> node) {
    if (node == null) {
      throw new IllegalArgumentException();
    }
    defs.remove(node.getCoreForDetach());
    return node;
  }

  @Override
  public String getIcon() {
    return defs.getIcon();
  }

  @Override
  public int getKey() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getModifier() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getTooltips() {
    return defs.getToolTips();
  }

  @Override
  public void setIcon(String icon) {
    if (icon != null) {
      // The leading slash turns the name into a root-relative resource path, which is verified
      // before being stored; a null icon is stored without any check.
      icon = new StringBuilder("/").append(icon).toString();
      WidgetMaker.verifyImage(icon);
    }
    defs.setIcon(icon);
  }

  @Override
  public void setKeyStroke(int key, int modifier) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setText(String text) {
    defs.setText(text);
  }

  @Override
  public void setTooltips(String tooltips) {
    defs.setToolTips(tooltips);
  }

  @Override
  public String getText() {
    return defs.getText();
  }
}
