/*
 * Collects name/getter/setter triples and later defines each one as a property on a Rhino
 * ScriptableObject. addProperty only records a triple, and installTo replays all of them, in
 * registration order, onto whichever target it is given. One set can therefore be installed on
 * several targets.
 */
package jp.drarelor.treeeditor.js;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.ScriptableObject;

/**
 * スクリプタブルオブジェクトに設定するプロパティを保持しておくクラス。
 * 
 *
 */
public class PropertySet {
  /** 保持するプロパティの一覧。 */
  private List<Entry> entries = new ArrayList<Entry>();
  
  /**
   * 対象となるオブジェクトにすべてのプロパティを適用する。
   * 
   * @param target 適用対象。
   */
  public void installTo(ScriptableObject target) {
    if(target == null) {
      throw new IllegalArgumentException();
    }
    
    // Entries are applied in the order they were added, one defineProperty call per entry.
    for(Entry entry : entries) {
      entry.installTo(target);
    }
  }
  
  /**
   * 新しくプロパティを登録する。
   * 
   * @param name 登録するプロパティの名前。
   * @param getter プロパティを読み取る際に使うゲッター。
   *        具体的にこれがどのように使われるかはJavaDocを参照のこと。
   * @param setter プロパティを書き込む際に使うセッター。
   *        具体的にこれがどのように使われるかはJavaDocを参照のこと。
   */
  public void addProperty(String name, Method getter, Method setter) {
    // All three arguments are required, so every property registered here has both a getter and a
    // setter.
    if(name == null || getter == null || setter == null) {
      throw new IllegalArgumentException();
    }
    
    entries.add(new Entry(name, getter, setter));
  }
  
  /**
   * ScriptableObject#defineProperty()メソッドに渡すプロパティの構成要素。
   */
  private class Entry {
    /** プロパティ名。 */
    private String name;
    
    /** ゲッター。メソッドの具体的な取り扱いに関してはScriptableObject#defineProperty()メソッドのJavaDoc参照。 */
    private Method getter;
    
    /** セッター。メソッドの具体的な取り扱いに関してはScriptableObject#defineProperty()メソッドのJavaDoc参照。 */
    private Method setter;
    
    /**
     * インスタンスを生成する。
     * 
     * @param name プロパティ名。
     * @param getter ゲッター。
     * @param setter セッター。
     */
    public Entry(String name, Method getter, Method setter) {
      if(name == null || getter == null || setter == null) {
        throw new IllegalArgumentException();
      }
      
      this.name = name;
      this.getter = getter;
      this.setter = setter;
    }
    
    /**
     * 対象オブジェクトへの適用メソッド。
     * 
     * @param target 適用対象。
     */
    public void installTo(ScriptableObject target) {
      if(target == null) {
        throw new IllegalArgumentException();
      }
      
      // The target is passed both as the object that receives the property and as the delegate
      // object for the accessor calls. PERMANENT stops scripts from deleting the property.
      target.defineProperty(name, target, getter, setter, ScriptableObject.PERMANENT);
    }
  }
}
