/*
 * Runs a modal install of update packages in two phases, each a queue of SwingWorkers run one at a
 * time: first every package is downloaded to a temporary file, then each downloaded file is
 * unpacked into the update directory and an uninstall list is written for each package. start()
 * builds the whole download queue, launches its head and then blocks in the modal
 * setVisible(true). Each worker's done() polls itself off its queue and launches the next head,
 * and the last download's done() calls startInstall() to build and run the unpack queue.
 * currentWorker points at the worker most recently launched, so the cancel button and isCanceled()
 * act on it. The dialog hides on the first failure or when the unpack queue empties, which
 * unblocks start().
 */
package jp.drarelor.updater.ui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import jp.drarelor.updater.DirectoryConfiguration;
import jp.drarelor.updater.site.PackageDefEntry;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.ui.internal.FileSize;
import jp.drarelor.updater.util.TextFileUtils;
import jp.drarelor.updater.worker.DownloadProgress;
import jp.drarelor.updater.worker.PackageDownloadWorker;
import jp.drarelor.updater.worker.PackageUnpackWorker;
import jp.drarelor.updater.worker.UnpackProgress;
import jp.drarelor.widget.DialogUtils;

/**
 * パッケージインストール実行用ダイアログ・クラス
 * 
 */
public class PackageInstallerDialog extends JDialog{
  private JLabel messageLabel;
  private JProgressBar progressBar;
  private JLabel statusLabel;
  private JButton cancelButton;
  
  
  /** ダウンロード作業用ワーカーのキュー */
  private Queue<PackageDownloadWorker> downloadWorkerQueue = 
      new LinkedList<PackageDownloadWorker>();
  
  /** 解凍作業用ワーカーのキュー */
  private Queue<PackageUnpackWorker> unpackWorkerQueue = 
      new LinkedList<PackageUnpackWorker>();
  
  /** 現在動作中の作業者 */
  private SwingWorker<?,?> currentWorker;
  
  /** ディレクトリ構成の設定 */
  private DirectoryConfiguration directoryConfiguration = 
      DirectoryConfiguration.getInstance();
  
  
  
  /**
   * ダウンロード済みパッケージ情報格納用クラス
   * 
   */
  static class DownloadedPackage{
    /** パッケージ情報 */
    private PackageEntry packageEntry;
    /** ダウンロードファイル */
    private File file;
    
    /**
     * インスタンスを構築します。
     *
     * @param packageEntry パッケージ情報
     * @param file ダウンロードファイル
     */
    public DownloadedPackage(PackageEntry packageEntry, File file){
      this.packageEntry = packageEntry;
      this.file = file;
    }

    
    /**
     * ダウンロードファイルを取得します。
     *
     */
    public File getFile(){
      return file;
    }
    
    
    /**
     * パッケージ情報を取得します。
     *
     */
    public PackageEntry getPackageEntry(){
      return packageEntry;
    }
  }
  
  /** ダウンロード済みパッケージリスト */
  private List<DownloadedPackage> downloadedPackageList = 
      new ArrayList<DownloadedPackage>();
  
  
  
  /**
   * インスタンスを構築します。
   * 
   * @param parent 親ウィンドウ
   */
  public PackageInstallerDialog(Frame parent){
    // Modal, so the setVisible(true) in start() blocks the caller until a worker callback hides
    // the dialog.
    super(parent, true);
    init();
  }
  
  
  /**
   * インスタンスを構築します。
   * 
   * @param parent 親ウィンドウ
   */
  public PackageInstallerDialog(Dialog parent){
    super(parent, true);
    init();
  }
  
  
  /**
   * ウィンドウの初期化処理を行います。
   *
   */
  private void init(){
    // Components are added before pack() so the packed size includes them; the size is read back
    // only to enlarge it.
    init(getContentPane());
    pack();
    Dimension size = getSize();
    // The window's close button is ignored, so only the worker callbacks hide the dialog, which
    // keeps startAndWait() from returning partway through an install.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setResizable(false);
    // Pads the packed size by 10 pixels, with a floor of 350 by 120; e.g. a packed 300x90 becomes
    // 350x120 and a packed 400x130 becomes 410x140.
    setSize(Math.max(350, size.width + 10), Math.max(120, size.height + 10));
    setLocationRelativeTo(getParent());
  }
  
  
  /**
   * GUI要素の初期化を行います。
   * 
   * @param container GUI要素を配置するコンテナ
   */
  private void init(Container container){
    container.setLayout(new GridBagLayout());
    
    // メッセージ表示用ラベル
    messageLabel = new JLabel();
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 1;
    gc.gridy = 1;
    gc.fill = GridBagConstraints.NONE;
    gc.insets = new Insets(6, 0, 3, 0);
    container.add(messageLabel, gc);

    // 進捗表示用プログレスバー
    progressBar = new JProgressBar();
    gc = new GridBagConstraints();
    gc.gridx = 1;
    gc.gridy = 2;
    // Only the bar fills horizontally and takes all extra width (weightx 1.0); the labels and the
    // button stay centred in column 1.
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1.0;
    gc.insets = new Insets(3, 8, 3, 8);
    container.add(progressBar, gc);
    
    // 進捗表示用ラベル
    statusLabel = new JLabel(" ");
    gc = new GridBagConstraints();
    gc.gridx = 1;
    gc.gridy = 3;
    gc.fill = GridBagConstraints.NONE;
    gc.weightx = 0.0;
    gc.insets = new Insets(3, 0, 3, 0);
    container.add(statusLabel, gc);
    
    cancelButton = new JButton("中止");
    gc = new GridBagConstraints();
    gc.gridx= 1;
    gc.gridy = 4;
    gc.fill = GridBagConstraints.NONE;
    gc.insets = new Insets(3, 0, 6, 0);
    container.add(cancelButton, gc);
    
    cancelButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e){
        // cancel(false) does not interrupt the worker's thread; it marks the worker cancelled,
        // after which get() in its done() throws and the error path hides the dialog.
        if(currentWorker != null)
          currentWorker.cancel(false);
      }
    });
  }

  
  
  /**
   * ダイアログの動作に使用するディレクトリ構成の設定を
   * 取得します。
   *
   * @return ディレクトリ構成の設定
   */
  public DirectoryConfiguration getDirectoryConfiguration(){
    return directoryConfiguration;
  }
  
  
  /**
   * ダイアログの動作に使用するディレクトリ構成の設定を
   * 設定します。
   *
   * @param directoryConfiguration　ディレクトリ構成の設定
   */
  public void setDirectoryConfiguration(
      DirectoryConfiguration directoryConfiguration){
    // Read when start() creates temp files and when startInstall() builds the unpack workers, so
    // it must be set before start() is called.
    this.directoryConfiguration = directoryConfiguration;
  }
  
  
  /**
   * パッケージをダウンロードインストールしますが、インストール実行中は
   * このメソッドが戻ら無いため、各アクションはコールバックメソッドで行います。<br>
   * コールバック部で操作完了またはエラーが発生した場合はこのクラスの
   * ダイアログウィンドウが非表示となります。
   *
   * @param updateSite 更新サイト
   * @param packageEntryList 対象パッケージエントリのリスト。
   *           ダウンロード順に並んでいなければなりません。
   * @return インストールが正常完了した場合はtrue、それ以外はfalseを返します。
   * @throws IOException インストール開始時点のI/Oエラー
   */
  public boolean startAndWait(UpdateSite updateSite,
      List<PackageEntry> packageEntryList) throws IOException{
    
    // start()内でモーダルダイアログが表示され、ダイアログが
    // 非表示になるまで返ってこない
    start(updateSite, packageEntryList);
    
    // Evaluated after the modal dialog has closed: true only when both queues are empty and the
    // last launched worker was not cancelled. An empty entry list launches nothing, so it yields
    // true.
    return isDone() && !isCanceled();
  }
  
  
  /**
   * パッケージのダウンロードを開始します。
   * ダウンロード完了すると自動的にインストール処理が行われます。
   *
   * @param updateSite 更新サイト
   * @param packageEntryList 対象パッケージエントリのリスト
   * @throws IOException インストールパッケージのアクセスエラー
   */
  public void start(UpdateSite updateSite, 
      final List<PackageEntry> packageEntryList) throws IOException{
    
    // With no entries, no worker is queued and the dialog is never shown, so the peek() below
    // never sees an empty queue.
    if(packageEntryList.isEmpty())
      return;
    
    File tempDir = directoryConfiguration.getTempDir();
    for(final PackageEntry entry:packageEntryList){
      File downloadFile;
      // A null temp directory falls back to the system default temporary directory.
      if(tempDir == null){
        downloadFile = File.createTempFile("package-", ".tmp");
      }
      else{
        downloadFile = File.createTempFile("package-", ".tmp", tempDir);
      }
      // One temporary file is created up front for each entry and marked for removal when the JVM
      // exits.
      downloadFile.deleteOnExit();
      
      final PackageDownloadWorker downloadWorker = 
          new PackageDownloadWorker(updateSite.getFetcher(), 
              entry, downloadFile){
        // Per-worker flag, so the bar's maximum is taken only from the first published progress.
        private boolean first = true;
        
        @Override
        protected void process(List<DownloadProgress> progressList){
          // Chunks published since the last call arrive together, and only the newest one is used
          // for display.
          DownloadProgress progress = progressList.get(progressList.size() - 1);
          
          // 初回のみ、進捗処理動作の設定・更新を行う
          if(first){
            // A getDownloadSize() of zero or less switches the bar to indeterminate mode.
            setProgressLength(progress.getDownloadSize());
            first = false;
          }
          
          setProgressSizeValue(progress.getDownloadProgress(),
              progress.getDownloadSize());
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        protected void done(){
          try{
            // get() throws ExecutionException for a failed download and CancellationException
            // after a cancel; the catch below handles both.
            File file = get();
            // Removes this worker, which is the queue head because workers run strictly in queue
            // order; this must happen before the emptiness check below.
            downloadWorkerQueue.poll();
            // Downloads finish in queue order, so this list keeps the order of packageEntryList,
            // and startInstall() unpacks in that order.
            downloadedPackageList.add(
                new DownloadedPackage(getPackageEntry(), file));
            
            // すべてのファイルのダウンロードが完了した場合、次の作業を開始する
            if(downloadWorkerQueue.isEmpty()){
              // done() runs on the event dispatch thread, so startInstall() builds and launches
              // the unpack workers there while the modal dialog is still showing.
              startInstall(updateSite, packageEntryList);
            }
            // まだダウンロードが残っている場合、次のファイルをダウンロードする。
            else{
              PackageDownloadWorker nextWorker = downloadWorkerQueue.peek();
              // Updated before execute() so the cancel button and isCanceled() target the worker
              // that is now running.
              currentWorker = nextWorker;
              nextWorker.execute();
            }
          }
          catch(Exception e){
            e.printStackTrace();
            DialogUtils.showErrorMessageDialog(
                PackageInstallerDialog.this, 
                "ダウンロード失敗："+e.getLocalizedMessage());
            // The failed worker was never polled, so the download queue stays non-empty and
            // isDone() and startAndWait() report false.
            setVisible(false);
          }
        }
      };
      
      downloadWorker.addPropertyChangeListener(new PropertyChangeListener(){
        @SuppressWarnings("synthetic-access")
        @Override
        public void propertyChange(PropertyChangeEvent evt){
          // ダウンロード開始時に内容を表示する
          if("state".equals(evt.getPropertyName())
              && evt.getNewValue() == SwingWorker.StateValue.STARTED){
            // The position comes from indexOf, so equal entries show the first match's 1-based
            // index; e.g. the second of three distinct entries shows [2/3].
            int index = packageEntryList.indexOf(downloadWorker.getPackageEntry())+1;
            int total = packageEntryList.size();
            PackageEntry entry = downloadWorker.getPackageEntry();
            setMessage("パッケージをダウンロード中...\r\n"+entry.getFilename()+
                " ["+index+"/"+total+"]"); 
          } 
        }
      });
      // Every worker is queued before any of them runs, so the chain in done() sees the full
      // queue.
      downloadWorkerQueue.add(downloadWorker);
    }
    
    PackageDownloadWorker firstWorker = downloadWorkerQueue.peek();
    currentWorker = firstWorker;
    // Started before setVisible(true), because that call blocks while the modal dialog is shown.
    firstWorker.execute();
    setVisible(true);
  }
  
  
  /**
   * ダウンロード完了後に実行されたインストール作業の内容（コールバック）。
   *
   * @param updateSite 更新サイト
   * @param packageEntryList 対象パッケージエントリのリスト
   */
  protected void startInstall(final UpdateSite updateSite, 
      final List<PackageEntry> packageEntryList){
    // Drops any leftover unpack workers before the queue is rebuilt from downloadedPackageList.
    unpackWorkerQueue.clear();
    
    final String pluginsPath = directoryConfiguration.getPluginsPath();
    final File updateDir = directoryConfiguration.getUpdateDir();
    final String[] mainPackagePaths = directoryConfiguration.getMainPackagePaths();
    
    for(final DownloadedPackage pkg:downloadedPackageList){
      String pathPrefix = null;
      String id = pkg.getPackageEntry().getId();
      PackageDefEntry packageDefEntry = updateSite.getPackageDef(id);
      
      // A main package is unpacked at the update directory root (null prefix); any other package
      // goes under the plugins path and its id, e.g. pluginsPath "plugins" and id "foo" give
      // "plugins/foo".
      if(!packageDefEntry.isMainPackage()){
        pathPrefix = pluginsPath+"/"+id;
      }
      
      final PackageUnpackWorker unpackWorker = 
          new PackageUnpackWorker(pkg.getFile(), updateDir, pathPrefix){
        private boolean first = true;
        
        @Override
        protected void process(List<UnpackProgress> progressList){
          UnpackProgress progress = progressList.get(progressList.size() - 1);
          if(first){
            // Byte counts are narrowed to int for the progress bar; a total of zero or less makes
            // the bar indeterminate.
            setProgressLength((int)progress.getTotalSize());
            first = false;
          }
          setProgressSizeValue((int)progress.getProgressBytes(), 
              (int)progress.getTotalSize());
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        protected void done(){
          try{
            get();
            // Polled only after get() succeeded, so a failed unpack stays at the head and isDone()
            // stays false.
            unpackWorkerQueue.poll();
            
            String id = pkg.getPackageEntry().getId();
            // The update directory holds one uninstall list per package id, e.g.
            // "foo.uninstall-list" for id "foo".
            File filelistFile = new File(updateDir, id+".uninstall-list");
            PackageDefEntry packageDefEntry = updateSite.getPackageDef(id);
            
            // アンインストール用データとして、/plugins/以下の削除については
            // 更新サイト構成定義の内容を元に行う
            if(packageDefEntry.isMainPackage()){
              // A main package's list holds the configured main package paths plus each entry from
              // getDirectoryList() that matches the pattern below.
              List<String> uninstallPaths = new ArrayList<String>();
              uninstallPaths.addAll(Arrays.asList(mainPackagePaths));
              String regex = pluginsPath;
              regex = regex.replaceAll("/", "\\/");
              // The plugins path is inserted into the pattern as regex syntax; with "plugins" the
              // pattern is ^plugins\/.*?\/$, which matches "plugins/foo/" and "plugins/a/b/" but
              // not "plugins/foo/a.jar".
              regex = "^"+regex+"\\/.*?\\/$";
              for(String dir:getDirectoryList()){
                if(dir.matches(regex))
                  uninstallPaths.add(dir);
              }
              TextFileUtils.writeText(filelistFile, uninstallPaths);
            }
            else{
              // A plugin package's list holds only its own plugin directory, e.g. "plugins/foo".
              String path = pluginsPath+"/"+id;
              TextFileUtils.writeText(filelistFile, 
                  Arrays.asList(new String[]{path}));
            }
            
            // 次のファイルをインストールする
            if(!unpackWorkerQueue.isEmpty()){
              // Launched from this done(), so the unpack workers run one after another.
              PackageUnpackWorker nextWorker = unpackWorkerQueue.peek();
              currentWorker = nextWorker;
              nextWorker.execute();
            }
          }
          catch(Exception e){
            DialogUtils.showErrorMessageDialog(
                PackageInstallerDialog.this, 
                "展開失敗："+e.getLocalizedMessage());
            setVisible(false);
          }
          // Runs after both success and failure; once the last unpack has been polled, the dialog
          // is hidden and the blocked start() returns.
          if(unpackWorkerQueue.isEmpty()){
            setVisible(false);
          }
        }
      };
      
      unpackWorker.addPropertyChangeListener(new PropertyChangeListener(){
        @SuppressWarnings("synthetic-access")
        @Override
        public void propertyChange(PropertyChangeEvent evt){
          // 解凍作業開始時に内容を表示する
          if("state".equals(evt.getPropertyName())
              && evt.getNewValue() == SwingWorker.StateValue.STARTED){
            int index = packageEntryList.indexOf(pkg.getPackageEntry())+1;
            int total = packageEntryList.size();
            setMessage("パッケージを展開中...\r\n"+pkg.getPackageEntry().getFilename()+
                " ["+index+"/"+total+"]"); 
          } 
        }
      });
      
      unpackWorkerQueue.add(unpackWorker);
    }
    
    // Assumes downloadedPackageList is non-empty, which is the case when this is called from the
    // last download's done().
    PackageUnpackWorker firstWorker = unpackWorkerQueue.peek();
    currentWorker = firstWorker;
    firstWorker.execute();
  }

  
  /**
   * 処理が完了したかを取得します。
   *
   * @return すべての作業が完了した場合はtrue、それ以外はfalseを返します。
   */
  public boolean isDone(){
    // True only when no download or unpack worker is left queued; a worker is polled only after
    // its get() succeeds.
    return downloadWorkerQueue.isEmpty() && unpackWorkerQueue.isEmpty();
  }
  
  
  /**
   * キャンセルされたかを取得します。
   *
   * @return ユーザーによるキャンセルした場合はtrue,それ以外はfalseを返します。
   */
  public boolean isCanceled(){
    // Looks only at the last launched worker, which is also the worker that a cancel click
    // reaches.
    return (currentWorker != null && currentWorker.isCancelled());
  }
  
  
  /**
   * 現在動作中のワーカーを取得します。
   *
   * @return 現在動作中のワーカーです。未処理の場合はnullを返します。
   */
  public SwingWorker<?,?> getCurrentWorker(){
    return currentWorker;
  }
  
  
  ///////////////////////////////////////////////////////////////////////
  // プログレスバーの更新用メソッド群
  // 他スレッドからGUI部分を更新するためにinvokeLater()を使用している
  ///////////////////////////////////////////////////////////////////////
  /**
   * 中止ボタンを使用不可にします。
   *
   */
  protected void disableCancelButton(){
    // invokeLater lets these helpers be called from any thread; the updates run on the event
    // dispatch thread in call order, so a length that is set before a value is applied first.
    SwingUtilities.invokeLater(new Runnable(){
      @SuppressWarnings("synthetic-access")
      @Override
      public void run(){
        cancelButton.setEnabled(false);
        repaint();
      }
    });
  }
  
  /**
   * 中央上のメッセージを更新します。
   *
   * @param message メッセージ
   */
  protected void setMessage(final String message){
    SwingUtilities.invokeLater(new Runnable(){
      @Override
      public void run(){
        messageLabel.setText(message);
        repaint();
      }
    });
  }
  
  /**
   * プログレスバーの最大値を設定します。
   * 最大値が0以下のときは、進捗をパーセント表示することができない
   * 可変長の進捗状態表示へ変更されます。
   * 
   * @param total 最大値（0以下のときは可変長プログレスバー）
   */
  protected void setProgressLength(final int total){
    SwingUtilities.invokeLater(new Runnable(){
      @Override
      public void run(){
        // 可変進捗
        if(total <= 0){
          // A total of zero or less leaves the minimum, the maximum and the status text unchanged.
          progressBar.setIndeterminate(true);
        }
        // カウント値で進捗管理
        else{
          progressBar.setIndeterminate(false);
          progressBar.setMinimum(0);
          progressBar.setMaximum(total);
          // Resets the value and the status text so a new phase starts from zero.
          progressBar.setValue(0);
          statusLabel.setText(" ");
        }
      }
    });
  }
  
  /**
   * プログレスバーの現在値を設定します。表示はFileSize形式です。
   * 
   * @param value 現在値
   * @param total 最大値（0以下のときはパーセントを表示しない）
   */
  protected void setProgressSizeValue(final int value, final int total){
    SwingUtilities.invokeLater(new Runnable(){
      @Override
      public void run(){
        FileSize size = new FileSize(value);
        
        // The percentage is truncated, e.g. value 512 and total 2048 give 25%; with no total, only
        // the FileSize text followed by "MB" is shown.
        if(total > 0){
          progressBar.setValue(value);
          statusLabel.setText(size.toString()+
              " "+String.valueOf((int)((double)value / (double)total * 100))+"%");
        }
        else{
          progressBar.setValue(value);
          statusLabel.setText(size.toString()+"MB");
        }
      }
    });
  }
  
  /**
   * プログレスバーの現在値を設定します。表示はパーセント形式です。
   * 
   * @param value 現在値
   * @param total 最大値
   */
  protected void setProgressCountValue(final int value, final int total){
    SwingUtilities.invokeLater(new Runnable(){
      @Override
      public void run(){
        progressBar.setValue(value);
        // With total 0 the division gives infinity for a positive value, or NaN for value 0, which
        // the int cast turns into Integer.MAX_VALUE or 0.
        statusLabel.setText(String.valueOf((int)((double)value / (double)total * 100))+"%");
        repaint();
      }
    });
  }
}
