package jp.drarelor.tarp.desktop.op;

/**
 * Undoableな操作
 */
public interface Operation {

  /**
   * 処理の終了を受け取るハンドラ
   */
  public interface OnFinishHandler {

    /**
     * 処理が終了したときに呼ばれます．
     * @param source 終了した処理
     */
    public void finished(Operation source);
  }

  /**
   * 不要になったときの処理
   */
  public void dispose();

  /**
   * 処理の名前を返します．
   * @return 処理の名前
   */
  public String getName();

  /**
   * 処理を実行します．
   */
  public void executeDo();

  /**
   * 処理を取り消します．
   */
  public void executeUndo();

  /**
   * 処理を実行し，終了したらハンドラに通知します．
   * @param handler 終了を受け取るハンドラ
   */
  public void executeDo(OnFinishHandler handler);

  /**
   * 処理を取り消し，終了したらハンドラに通知します．
   * @param handler 終了を受け取るハンドラ
   */
  public void executeUndo(OnFinishHandler handler);
  
  /**
   * 繰り返し可能か否かを返します
   * @return 繰り返し可能なら真
   */
  public boolean canRepeat();

  /**
   * 複写を作成して返します．
   * @return 複写
   */
  public Operation createCopy();
}
