package jp.drarelor.tarp.desktop.op;

/**
 * Undoableな操作
 */
public interface Operation {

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
