/*
 * Carries one update-check result to listeners: the fetched site and the packages found to have
 * newer entries. The list is copied on construction and handed out only as a read-only view, so
 * neither the sender nor any listener can change what the others see.
 */
package jp.drarelor.updater.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

/**
 * パッケージ更新通知イベントです。
 */
public class UpdateNotifierEvent extends EventObject {

  /**
   * 更新するアップデートサイトです。
   */
  private UpdateSite updateSite;

  /**
   * 更新パッケージの情報を持つリストです。
   */
  private List<PackageEntry> updatedPackageList = new ArrayList<PackageEntry>();

  /**
   * パッケージ更新通知イベントのインスタンスを構築します。
   *
   * @param source イベントソース
   * @param updateSite 更新サイト
   * @param updatedPackageList 更新パッケージのリスト
   */
  public UpdateNotifierEvent(Object source,
      UpdateSite updateSite,
      List<PackageEntry> updatedPackageList) {

    super(source);
    this.updateSite = updateSite;
    // Copying into the event's own list detaches it from the caller's list, and a null list throws
    // NullPointerException.
    this.updatedPackageList.addAll(updatedPackageList);
  }

  /**
   * 更新パッケージのリストを返します。
   *
   * @return 更新パッケージのリスト
   */
  public List<PackageEntry> getUpdatedPackageList() {
    return Collections.unmodifiableList(this.updatedPackageList);
  }

  /**
   * 更新するアップデートサイトを返します。
   *
   * @return 更新するアップデートサイト
   */
  public UpdateSite getUpdateSite() {
    return this.updateSite;
  }
}
