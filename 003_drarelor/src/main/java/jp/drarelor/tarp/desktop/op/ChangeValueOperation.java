package jp.drarelor.tarp.desktop.op;

/**
 * モデルの値を新しい値に変え，取消で元の値に戻す操作
 * @param <M> モデルの型
 * @param <V> 値の型
 */
public abstract class ChangeValueOperation<M, V> extends AbstractOperation {

  private M model;
  private V newValue;
  private V oldValue;

  /**
   * コンストラクタ
   * @param name 名前
   * @param model 変更対象
   * @param newValue 新しい値
   * @param oldValue 元の値
   */
  public ChangeValueOperation(String name, M model, V newValue, V oldValue) {
    super(name);
    this.model = model;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }

  /**
   * 現在の値を元の値とするコンストラクタ
   * @param name 名前
   * @param model 変更対象
   * @param newValue 新しい値
   */
  public ChangeValueOperation(String name, M model, V newValue) {
    super(name);
    this.model = model;
    this.newValue = newValue;
    // getValue runs inside this constructor, before the subclass constructor body. An override
    // that reads subclass fields sees them still unset.
    this.oldValue = getValue(model);
  }

  /**
   * モデルから値を取得します．
   * @param model 変更対象
   * @return 値
   */
  protected abstract V getValue(M model);

  /**
   * モデルに値を設定します．
   * @param model 変更対象
   * @param value 値
   */
  protected abstract void setValue(M model, V value);

  /**
   * Sets the stored value without reading the model, so redo after undo gives the same result
   * whatever the model holds now.
   */
  public void executeDo() {
    setValue(model, newValue);
  }

  /**
   * Restores the value captured at construction, not the value the model held just before
   * executeDo.
   */
  public void executeUndo() {
    setValue(model, oldValue);
  }
}
