/*
 * Collects named getter and setter method pairs and later installs them as properties on a Rhino
 * ScriptableObject. addProperty only records an entry, and no script object is touched until
 * installTo walks the entries in insertion order and defines each one on the given target.
 */
package jp.drarelor.treeeditor.js;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.ScriptableObject;

/**
 * プロパティを集中的に管理するクラス
 */
public class PropertySet {
  /**
   * Filled only by addProperty, which makes no check for duplicate names.
   */
  private List<Entry> entries;

  public PropertySet() {
    entries = new ArrayList<Entry>();
  }

  @Deprecated
  public void installTo(ScriptableObject target) {
    if (target == null) {
      throw new IllegalArgumentException();
    }
    for (Entry entry : entries) {
      entry.installTo(target);
    }
  }

  public void addProperty(String name, Method getter, Method setter) {
    if (name == null || getter == null || setter == null) {
      throw new IllegalArgumentException();
    }
    entries.add(new Entry(name, getter, setter));
  }

  private class Entry {
    private String name;
    private Method getter;
    private Method setter;

    public Entry(String name, Method getter, Method setter) {
      if (name == null || getter == null || setter == null) {
        throw new IllegalArgumentException();
      }
      this.name = name;
      this.getter = getter;
      this.setter = setter;
    }

    public void installTo(ScriptableObject target) {
      if (target == null) {
        throw new IllegalArgumentException();
      }
      // The target itself is passed as the delegate object, and PERMANENT makes the defined
      // property undeletable from script.
      target.defineProperty(name, target, getter, setter, ScriptableObject.PERMANENT);
    }
  }
}
