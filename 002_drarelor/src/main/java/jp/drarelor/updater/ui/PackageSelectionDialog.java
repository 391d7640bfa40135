/*
 * Describes a package-selection dialog by what callers read from it: the JDialog it sits in, the
 * update site it last showed, and the package entries the user picked.
 */
package jp.drarelor.updater.ui;

import java.util.List;

import javax.swing.JDialog;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

public interface PackageSelectionDialog{
  /**
   * 配置されているダイアログオブジェクトを取得します。
   * 
   * @return ダイアログコンポーネント
   */
  public JDialog getDialog();

  
  /**
   * ダイアログに表示されている最新の更新サイトを取得します。
   * 
   * @return 更新サイト
   */
  public UpdateSite getUpdateSite();
  
  
  /**
   * ダイアログの表示・選択操作に使用した操作の結果を取得します。
   *
   * @return 選択したパッケージ情報のリスト
   */
  public List<PackageEntry> getSelectedPackageEntryList();
}
