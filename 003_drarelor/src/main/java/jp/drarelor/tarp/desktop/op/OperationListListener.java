package jp.drarelor.tarp.desktop.op;

/**
 * 操作リストの状態変化を受け取るリスナー
 */
public interface OperationListListener {

  /**
   * 操作リストの状態が変わったときに呼ばれます．
   * @param source 操作リスト
   * @param prop 変化した項目 (0:未保存, 1:取消可否, 2:やり直し可否, 3:繰り返し可否,
   *             4:取消名, 5:やり直し名, 6:繰り返し名)
   */
  public void propertyChanged(OperationList source, int prop);
}
