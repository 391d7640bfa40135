package jp.drarelor.treeeditor.js;

/**
 * 子要素を持つことのできるJavaScript対応コンポーネント
 *
 * @param <T> コアオブジェクトの型
 */
public interface JSContainer<T> extends JSComponent<T> {

  /**
   * 子要素を末尾に追加する。
   * @param node 追加する子要素
   * @return 追加された子要素
   */
  JSComponent<T> appendChild(JSComponent<T> node);

  /**
   * 子要素を指定の要素の前に挿入する。
   * @param newNode 挿入する子要素
   * @param refNode 挿入位置の要素。nullなら末尾
   * @return 挿入された子要素
   */
  JSComponent<T> insertBefore(JSComponent<T> newNode, JSComponent<T> refNode);

  /**
   * 子要素を取り除く。
   * @param node 取り除く子要素
   * @return 取り除かれた子要素
   */
  JSComponent<T> removeChild(JSComponent<T> node);

  /**
   * 子要素の一覧を返す。
   * @return 子要素の一覧
   */
  JSChildNodes<JSComponent<T>> getChildNodes();

}
