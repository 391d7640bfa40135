/*
 * Polls an update site through a fetcher, compares what it lists with the packages recorded in
 * PackageConfig, and tells registered listeners about installed packages that have a newer entry.
 * A check fetches the site and filters its package definitions. Only when the result is non-empty
 * does it build one event and deliver it on the Swing event thread. Periodic checks run on a
 * daemon Timer whose task calls the same check path, and stopping discards that timer so the next
 * start builds a fresh one. Callers can also fetch on demand and get the site together with the
 * updated or not-yet-installed packages.
 */
package jp.drarelor.updater;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import jp.drarelor.updater.event.UpdateNotifierEvent;
import jp.drarelor.updater.event.UpdateNotifierListener;
import jp.drarelor.updater.site.PackageDefEntry;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.site.UpdateSiteFetchException;
import jp.drarelor.updater.site.UpdateSiteFetcher;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * ホスティングサイトをチェックして更新パッケージを通知するクラスです。
 */
public class PackageUpdateNotifier {

  /**
   * デフォルトのチェック間隔のミリ秒表現です。(１時間）
   */
  private static final long DEFAULT_CHECK_INTERVAL_MSEC = 1 * 60 * 60 * 1000;

  /** タイマーオブジェクトです。 */
  private Timer timer = null;

  /** ホスティングサイトからアップデートするクラスです。 */
  private UpdateSiteFetcher updateSiteFetcher;

  /** チェック間隔のミリ秒表現です。 */
  private long checkInterval = DEFAULT_CHECK_INTERVAL_MSEC;

  /** リスナーリストです。 */
  private EventListenerList listenerList = new EventListenerList();

  /**
   * パッケージリストです。
   */
  public static class PackageList {

    /**
     * アップデートサイトです。
     */
    private UpdateSite updateSite;

    /**
     * パッケージエントリのリストです。
     */
    private List<PackageEntry> packageList;

    /**
     * パッケージリストクラスのインスタンスを構築します。
     *
     * @param updateSite アップデートサイト
     * @param packageList パッケージエントリのリスト
     */
    public PackageList(UpdateSite updateSite,
                       List<PackageEntry> packageList) {
      // Both references are stored as given, and getPackageEntryList returns this same list, so
      // changes made by whoever holds it show through.
      this.updateSite = updateSite;
      this.packageList = packageList;
    }

    /**
     * アップデートサイトを返します。
     *
     * @return アップデートサイト
     */
    public UpdateSite getUpdateSite(){
      return this.updateSite;
    }

    /**
     * パッケージエントリのリストを返します。
     *
     * @return パッケージエントリのリスト
     */
    public List<PackageEntry> getPackageEntryList(){
      return this.packageList;
    }
  }

  /**
   * パッケージアップデートノーティファイアのインスタンスを構築します。
   *
   * @param updateSiteFetcher ホスティングサイト
   */
  public PackageUpdateNotifier(UpdateSiteFetcher updateSiteFetcher) {
    // The fetcher is stored through the setter without a null check, so a null fetcher only fails
    // when a check calls fetch on it.
    this.setUpdateSiteFetcher(updateSiteFetcher);
  }

  /**
   * パッケージ更新通知リスナーを登録します。
   *
   * @param listener パッケージ更新通知リスナー
   */
  public void addUpdateNotifierListener(UpdateNotifierListener listener) {
    // Registration and removal lock the listener list so they cannot race with the snapshot taken
    // when an event fires, which during periodic checks happens on the timer thread.
    synchronized(this.listenerList){
      this.listenerList.add(UpdateNotifierListener.class, listener);
    }
  }

  /**
   * パッケージ更新通知リスナーの登録を解除します。
   *
   * @param listener パッケージ更新通知リスナー
   */
  public void removeUpdateNotifierListener(UpdateNotifierListener listener) {
    synchronized(this.listenerList){
      this.listenerList.remove(UpdateNotifierListener.class, listener);
    }
  }

  /**
   * パッケージ更新イベントを通知します。
   *
   * @param updateSite アップデートサイト
   * @param updatedPackageList 更新パッケージのリスト
   */
  @SuppressWarnings("nls")
  protected void fireUpdateNotifierEvent(UpdateSite updateSite, List<PackageEntry> updatedPackageList) {
    // One event is built per check and shared by every listener; it copies the package list rather
    // than exposing the caller's.
    final UpdateNotifierEvent event = new UpdateNotifierEvent(this, updateSite, updatedPackageList);

    // Listeners are copied under the lock and delivery works on this array, so listeners added or
    // removed while delivery is queued or running do not affect this round.
    final UpdateNotifierListener[] listeners;
    synchronized(this.listenerList) {
      listeners = this.listenerList.getListeners(UpdateNotifierListener.class);
    }

    Runnable notifyTask = new Runnable(){
      @Override
      public void run(){
        for (UpdateNotifierListener l : listeners) {
          l.packageUpdated(event);
        }
      }
    };

    // On the Swing event thread the listeners run at once. From any other thread, such as the
    // Timer thread of a periodic check, delivery is queued with invokeLater and this method
    // returns before any listener runs.
    if(SwingUtilities.isEventDispatchThread()){
      notifyTask.run();
    }else{
      SwingUtilities.invokeLater(notifyTask);
    }
}

  /**
   * ホスティングサイトを返します。
   *
   * @return ホスティングサイト
   */
  public UpdateSiteFetcher getUpdateSiteFetcher(){
    return this.updateSiteFetcher;
  }

  /**
   * ホスティングサイトを設定します。
   *
   * @param updateSiteFetcher ホスティングサイト
   */
  public void setUpdateSiteFetcher(UpdateSiteFetcher updateSiteFetcher) {
    this.updateSiteFetcher = updateSiteFetcher;

  }

  /**
   * チェック間隔のミリ秒表現を返します。
   *
   * @return チェック間隔のミリ秒表現
   */
  public long getCheckInterval(){
    return this.checkInterval;
  }

  /**
   * チェック間隔のミリ秒表現を設定します。
   *
   * @param checkInterval チェック間隔のミリ秒表現
   */
  public void setCheckInterval(long checkInterval) {
    // Only startPeriodicCheck reads this value, so a change applies at the next start; the default
    // is 1 × 60 × 60 × 1000 = 3,600,000 ms, and Timer.schedule rejects zero or less with
    // IllegalArgumentException.
    this.checkInterval = checkInterval;

  }

  /**
   * 更新パッケージをチェックし、存在する場合は通知します。
   *
   * @throws UpdateSiteFetchException アップデートサイトの取得に失敗した場合
   * @throws VersionFormatException バージョン書式エラー発生時
   */
  public void checkUpdatedPackage() throws UpdateSiteFetchException, VersionFormatException {
    // Fetch and version errors propagate to the caller, and listeners hear nothing unless at least
    // one installed package has a newer entry.
    UpdateSite updateSite = this.updateSiteFetcher.fetch();
    List<PackageEntry> updatedPackageList = this.findUpdatePackages(updateSite);
    if(!updatedPackageList.isEmpty()) {
      this.fireUpdateNotifierEvent(updateSite, updatedPackageList);
    }
  }

  /**
   * アップデートパッケージのリストを返します。
   *
   * @return アップデートパッケージのリスト
   * @throws UpdateSiteFetchException アップデートサイトの取得に失敗した場合
   * @throws VersionFormatException バージョン書式エラー発生時
   */
  public PackageList findUpdatedPackages() throws UpdateSiteFetchException, VersionFormatException {
    // Unlike checkUpdatedPackage, this returns the result even when it is empty and fires no
    // event.
    UpdateSite updateSite = this.updateSiteFetcher.fetch();
    return new PackageList(updateSite, this.findUpdatePackages(updateSite));
  }

  /**
   * 新規パッケージのリストを返します。
   *
   * @return 新規パッケージのリスト
   * @throws UpdateSiteFetchException アップデートサイトの取得に失敗した場合
   */
  public PackageList findNewPackages() throws UpdateSiteFetchException {
    // This uses the same fetch path but selects packages that are not yet installed, and it parses
    // no versions, so it cannot throw VersionFormatException.
    UpdateSite updateSite = this.updateSiteFetcher.fetch();
    return new PackageList(updateSite, this.findNewPackages(updateSite));
  }

  /**
   * 更新パッケージのリストを返します。
   *
   * @param updateSite アップデートサイト
   * @return 更新パッケージのリスト
   * @throws VersionFormatException バージョン書式エラー発生時
   */
  private List<PackageEntry> findUpdatePackages(UpdateSite updateSite) throws VersionFormatException {

    PackageConfig packageConfiguration = PackageConfig.getInstance();
    List<PackageEntry> updatedPackageList = new ArrayList<PackageEntry>();

    // The definitions are walked in the site's order, so the result keeps that order and holds at
    // most one entry per definition.
    for(PackageDefEntry pkgDef : updateSite.getPacakgeDefList()) {

      String id = pkgDef.getId();
      // Only ids already present in the local package configuration can be updates; the rest are
      // left to findNewPackages.
      if (!packageConfiguration.existsPackage(id)) {
        continue;
      }

      SortedSet<PackageEntry> packageEntrySet = updateSite.getPackageSet(id);
      // A definition with no entries on the site yields nothing.
      if (packageEntrySet.isEmpty()) {
        continue;
      }

      // A VersionFormatException from reading or comparing versions aborts the whole scan rather
      // than skipping one package.
      PackageProperties pkgProperties = new PackageProperties(packageConfiguration.getPackageProperties(id));
      Version currentVersion = pkgProperties.getVersion();
      // Only the first entry in the set's sort order is compared with the installed version.
      PackageEntry pkg = packageEntrySet.first();

      // The entry is reported only when the installed version compares lower than it; an equal or
      // higher installed version means no update.
      if (currentVersion.compareTo(pkg.getVersion()) < 0) {
        updatedPackageList.add(pkg);
      }
    }

    return updatedPackageList;

  }

  /**
   * 新規パッケージのリストを返します。
   *
   * @param updateSite アップデートサイト
   * @return 新規パッケージのリスト
   */
  private List<PackageEntry> findNewPackages(UpdateSite updateSite) {
    PackageConfig packageConfiguration = PackageConfig.getInstance();
    List<PackageEntry> newPackageList = new ArrayList<PackageEntry>();

    for(PackageDefEntry pkgDef : updateSite.getPacakgeDefList()) {
      String id = pkgDef.getId();
      // This is the inverse filter: ids already configured are skipped, and for each other
      // definition with at least one site entry, the first entry in sort order is taken with no
      // version check.
      if (packageConfiguration.existsPackage(id)) {
        continue;
      }

      SortedSet<PackageEntry> packageEntrySet = updateSite.getPackageSet(id);
      if (packageEntrySet.isEmpty()) {
        continue;
      }

      PackageEntry pkg = packageEntrySet.first();
      newPackageList.add(pkg);
    }

    return newPackageList;
  }

  /**
   * アップデートサイトのチェックタイマーを起動します。
   */
  public void startPeriodicCheck() {
    if (this.timer == null) {
      // The Timer is created lazily as a daemon thread, so it does not keep the JVM alive.
      this.timer = new Timer("Update Check Thread", true);
    }

    // A delay of 0 runs the first check at once, then again every checkInterval ms with fixed
    // delay; each call schedules one more repeating task on the same timer.
    this.timer.schedule(new UpdateTask(), 0, this.checkInterval);
  }

  /**
   * アップデートサイトのチェックを停止します。
   */
  public void stopPeriodicCheck() {
    if (this.timer == null) {
      return;
    }

    // Cancelling discards every scheduled task, and a check that is already running is allowed to
    // finish.
    this.timer.cancel();
    // 停止したタイマーは再利用できないため、次回起動時に作り直す
    this.timer = null;
  }

  /**
   * 更新タスククラスです。
   */
  private class UpdateTask extends TimerTask {

    /**
     * アップデートサイトを確認して、更新パッケージが存在したら通知します。
     */
    @Override
    public void run() {
      // TimerTask.run cannot declare checked exceptions, so they are caught here, and after a
      // failed check the timer goes on to the next scheduled one.
      try {
        PackageUpdateNotifier.this.checkUpdatedPackage();
      }catch(VersionFormatException e1){
        ;
      }catch(UpdateSiteFetchException e2){
        ;
      }

    }
  }
}
