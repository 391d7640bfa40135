package jp.drarelor.updater.ui;

import java.util.List;

import javax.swing.JComponent;

import jp.drarelor.updater.PackageProperties;

/**
 * パッケージの詳細情報をページ単位で表示するためのデータインターフェースです。
 * 
 */
public interface PackagePropertyPages{
  /**
   * パッケージ情報を取得します。
   *
   * @return パッケージ情報
   */
  public PackageProperties getPackageProperties();
  
  
  /**
   * ページリストのキーリストを取得します。
   *
   * @return キーリスト
   */
  public List<String> getKeys();
  
  
  /**
   * 表示対象のページ数を取得します。
   *
   * @return ページ数
   */
  public int getPageCount();
  
  
  /**
   * ページリスト用キーに対するラベルを取得します。
   *
   * @param key ページリスト用キー
   * @return ラベル
   */
  public String getLabel(String key);
  
  
  /**
   * キーに対応するページ用コンポーネントを取得します。
   *
   * @param key コンポーネントキー
   * @return ページ用コンポーネント（JComponent）
   */
  public JComponent getPage(String key);
}
