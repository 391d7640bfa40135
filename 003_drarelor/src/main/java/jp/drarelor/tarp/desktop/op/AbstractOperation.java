/*
 * Base for undoable operations. The executeDo and executeUndo variants that take a handler run the
 * plain variant at once and then report this instance to the handler. By default an operation is
 * not repeatable, cannot be copied, and disposes nothing.
 */
package jp.drarelor.tarp.desktop.op;

/**
 * 操作の基底クラス
 */
public abstract class AbstractOperation implements Operation {

  private String name;

  /**
   * コンストラクタ
   * @param name 名前
   */
  public AbstractOperation(String name) {
    this.name = name;
  }

  /**
   * コンストラクタ
   */
  public AbstractOperation() {
    this("");
  }
  
  public void dispose() {
  }

  public String getName() {
    return name;
  }

  public void executeDo(OnFinishHandler handler) {
    executeDo();
    handler.finished(this);
  }

  public void executeUndo(OnFinishHandler handler) {
    executeUndo();
    handler.finished(this);
  }

  public boolean canRepeat() {
    return false;
  }

  public Operation createCopy() {
    throw new UnsupportedOperationException();
  }
}
