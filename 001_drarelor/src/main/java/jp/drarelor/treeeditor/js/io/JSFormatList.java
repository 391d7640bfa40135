/*
 * Backs a script-visible list with a fixed array of model types: the length is the array length,
 * and each item call builds a new format wrapper through JSFormat.createFormat, tied to the same
 * parent and app context.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.io.ModelType;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * 入出力フォーマットに関する JS ラッパークラス
 */
public class JSFormatList extends JSChildNodes<JSComponent<ModelType>> {
  private static final long serialVersionUID = 1L;

  private JSAppContext appOwner;
  private JSComponent<ModelType> parent;
  private ModelType[] types;

  public JSFormatList(JSAppContext appOwner, ToplevelObject owner, JSComponent<ModelType> parent, ModelType[] types) {
    super(owner.getScope());

    if (appOwner == null || parent == null || types == null) {
      throw new IllegalArgumentException();
    }

    this.appOwner = appOwner;
    this.parent = parent;
    this.types = types;
  }

  @Override
  public int getLength() {
    return types.length;
  }

  @Override
  public JSComponent<ModelType> item(int index) {
    // Indexes outside the array throw its bounds exception, and nothing is cached, so the same
    // index returns a new wrapper each time.
    return JSFormat.createFormat(appOwner, parent, types[index]);
  }
}
