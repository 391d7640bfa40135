/*
 * Downloads a list of update-site packages into temporary files one after another, then unpacks
 * each into the update directory, showing progress in a modal dialog. start builds a queue of
 * download workers and runs the head; each worker's done() removes itself, records the file and
 * starts the next, and the last one hands over to startInstall, which chains unpack workers the
 * same way. setVisible(true) blocks the caller until a worker hides the dialog, either after the
 * last unpack or on a failure. currentWorker is shared by the cancel button, isCanceled and
 * getCurrentWorker.
 */
package jp.drarelor.updater.ui;

import java.awt.Container;
import java.awt.Dialog;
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
 * パッケージインストーラダイアログ。
 */
public class PackageInstallerDialog extends JDialog {

  private JLabel messageLabel;
  private JProgressBar progressBar;
  private JLabel statusLabel;
  private JButton cancelButton;

  /**
   * ダウンロードワーカーのキュー。
   */
  private Queue<PackageDownloadWorker> downloadWorkerQueue = new LinkedList<PackageDownloadWorker>();

  /**
   * 展開ワーカーのキュー。
   */
  private Queue<PackageUnpackWorker> unpackWorkerQueue = new LinkedList<PackageUnpackWorker>();

  /**
   * 現在実行中のワーカー。
   */
  private SwingWorker<?, ?> currentWorker;

  /**
   * Both constructors read this from DirectoryConfiguration.getInstance();
   * setDirectoryConfiguration only takes effect if called before start, since start and
   * startInstall read the temp, update and plugin paths from it.
   */
  private DirectoryConfiguration directoryConfiguration;

  /**
   * ダウンロード済みパッケージ。
   */
  static class DownloadedPackage {
    private PackageEntry packageEntry;
    private File file;

    /**
     * 新しいインスタンスを生成する。
     *
     * @param packageEntry パッケージエントリ
     * @param file ファイル
     */
    public DownloadedPackage(PackageEntry packageEntry, File file) {
      this.packageEntry = packageEntry;
      this.file = file;
    }

    /**
     * ファイルを取得する。
     *
     * @return ファイル
     */
    public File getFile() {
      return file;
    }

    /**
     * パッケージエントリを取得する。
     *
     * @return パッケージエントリ
     */
    public PackageEntry getPackageEntry() {
      return packageEntry;
    }
  }

  /**
   * ダウンロード済みパッケージのリスト。
   */
  private List<DownloadedPackage> downloadedPackageList = new ArrayList<DownloadedPackage>();

  /**
   * 新しいインスタンスを生成する。
   *
   * @param parent 親フレーム
   */
  public PackageInstallerDialog(Frame parent) {
    // The second argument makes the dialog modal, which is what lets start block in
    // setVisible(true) until a worker hides it.
    super(parent, true);
    directoryConfiguration = DirectoryConfiguration.getInstance();
    init();
  }

  /**
   * 新しいインスタンスを生成する。
   *
   * @param parent 親ダイアログ
   */
  public PackageInstallerDialog(Dialog parent) {
    super(parent, true);
    directoryConfiguration = DirectoryConfiguration.getInstance();
    init();
  }

  /**
   * ダイアログを初期化する。
   */
  private void init() {
    init(getContentPane());
    // Closing the window frame does nothing, so the dialog only goes away when a worker hides it
    // after finishing or failing.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setSize(350, 120);
    setLocationRelativeTo(getParent());
  }

  /**
   * コンポーネントの初期化。
   */
  private void init(Container container) {
    GridBagLayout l = new GridBagLayout();
    container.setLayout(l);

    messageLabel = new JLabel();
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 1;
    gc.gridy = 1;
    gc.fill = GridBagConstraints.NONE;
    gc.insets = new Insets(6, 0, 3, 0);
    l.setConstraints(messageLabel, gc);
    container.add(messageLabel);

    progressBar = new JProgressBar();
    gc = new GridBagConstraints();
    gc.gridx = 1;
    gc.gridy = 2;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1.0d;
    gc.insets = new Insets(3, 8, 3, 8);
    l.setConstraints(progressBar, gc);
    container.add(progressBar);

    statusLabel = new JLabel(" ");
    gc = new GridBagConstraints();
    gc.gridx = 1;
    gc.gridy = 3;
    gc.fill = GridBagConstraints.NONE;
    gc.weightx = 0.0d;
    gc.insets = new Insets(3, 0, 3, 0);
    l.setConstraints(statusLabel, gc);
    container.add(statusLabel);

    cancelButton = new JButton("中止");
    gc = new GridBagConstraints();
    gc.gridx = 1;
    gc.gridy = 4;
    gc.fill = GridBagConstraints.NONE;
    gc.insets = new Insets(3, 0, 6, 0);
    l.setConstraints(cancelButton, gc);
    container.add(cancelButton);
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // cancel(false) requests cancellation without interrupting the worker thread; the worker's
        // done() then finds get() throwing a CancellationException and takes its error branch,
        // which shows the failure message and hides the dialog.
        if (currentWorker != null) {
          currentWorker.cancel(false);
        }
      }
    });
  }

  /**
   * 設定を返す。
   *
   * @return 設定
   */
  public DirectoryConfiguration getDirectoryConfiguration() {
    return directoryConfiguration;
  }

  /**
   * 設定を設定する。
   *
   * @param directoryConfiguration 設定
   */
  public void setDirectoryConfiguration(
      DirectoryConfiguration directoryConfiguration) {
    this.directoryConfiguration = directoryConfiguration;
  }

  /**
   * インストールを開始し、完了を待つ。
   *
   * @return 完了し、キャンセルされなかったならばtrue、それ以外はfalse
   */
  public boolean startAndWait(UpdateSite updateSite,
      List<PackageEntry> packageEntryList) throws IOException {
    // Returns only after the dialog is hidden. With an empty list nothing is shown and both queues
    // stay empty, so the result is true.
    start(updateSite, packageEntryList);
    return isDone() && !isCanceled();
  }

  /**
   * インストールを開始する。
   */
  public void start(UpdateSite updateSite, List<PackageEntry> packageEntryList)
      throws IOException {
    // An empty list returns before anything is shown, leaving currentWorker null.
    if (packageEntryList.isEmpty()) {
      return;
    }

    File tempDir = directoryConfiguration.getTempDir();
    // パッケージのダウンロード
    for (final PackageEntry entry : packageEntryList) {
      File downloadFile;
      // Without a configured temp directory the file goes to the system default temporary
      // directory; deleteOnExit removes it when the JVM exits.
      if (tempDir == null) {
        downloadFile = File.createTempFile("package-", ".tmp");
      } else {
        downloadFile = File.createTempFile("package-", ".tmp", tempDir);
      }
      downloadFile.deleteOnExit();

      final PackageDownloadWorker downloadWorker = new PackageDownloadWorker(
          updateSite.getFetcher(), entry, downloadFile) {
        private boolean first = true;

        @Override
        protected void process(List<DownloadProgress> progressList) {
          // publish may deliver several progress chunks in one call, so only the latest is shown.
          // first makes the bar's range be set once, from the first chunk's download size.
          DownloadProgress progress = progressList
              .get(progressList.size() - 1);
          if (first) {
            setProgressLength(progress.getDownloadSize());
            first = false;
          }
          setProgressSizeValue(progress.getDownloadProgress(),
              progress.getDownloadSize());
        }

        @Override
        protected void done() {
          try {
            // done() runs on the event dispatch thread; get() returns the downloaded file or
            // rethrows the worker's failure or cancellation, which lands in the catch below before
            // the queue is touched.
            File file = get();
            // Removes this worker from the head before checking emptiness, so the last download
            // sees an empty queue and moves on to unpacking.
            downloadWorkerQueue.poll();
            downloadedPackageList.add(new DownloadedPackage(
                getPackageEntry(), file));
            if (downloadWorkerQueue.isEmpty()) {
              startInstall(updateSite, packageEntryList);
            } else {
              PackageDownloadWorker nextWorker = downloadWorkerQueue.peek();
              currentWorker = nextWorker;
              nextWorker.execute();
            }
          } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showErrorMessageDialog(PackageInstallerDialog.this, "ダウンロード失敗："
                + e.getLocalizedMessage());
            // Hiding the dialog ends the blocking setVisible(true) in start; the download workers
            // still queued are never executed.
            setVisible(false);
          }
        }
      };
      downloadWorker
          .addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
              if ("state".equals(evt.getPropertyName())
                  && evt.getNewValue() == SwingWorker.StateValue.STARTED) {
                // indexOf gives a zero-based position, so the second of three entries shows [2/3];
                // an entry equal to an earlier one shows the earlier position.
                int index = packageEntryList.indexOf(downloadWorker
                    .getPackageEntry()) + 1;
                int total = packageEntryList.size();
                PackageEntry entry = downloadWorker.getPackageEntry();
                setMessage("パッケージをダウンロード中...\r\n"
                    + entry.getFilename() + " [" + index + "/" + total + "]");
              }
            }
          });
      downloadWorkerQueue.add(downloadWorker);
    }
    // currentWorker is set before execute so the cancel button reaches the first download at once;
    // setVisible(true) then blocks here until the dialog is hidden.
    currentWorker = downloadWorkerQueue.peek();
    downloadWorkerQueue.peek().execute();
    setVisible(true);
  }

  /**
   * ダウンロード済みパッケージの展開を開始する。
   */
  protected void startInstall(UpdateSite updateSite,
      List<PackageEntry> packageEntryList) {
    // Clearing keeps unpack workers from an earlier call out of the new chain.
    unpackWorkerQueue.clear();

    String pluginsPath = directoryConfiguration.getPluginsPath();
    File updateDir = directoryConfiguration.getUpdateDir();
    String[] mainPackagePaths = directoryConfiguration
        .getMainPackagePaths();

    // インストール
    for (final DownloadedPackage pkg : downloadedPackageList) {
      String pathPrefix = null;
      String id = pkg.getPackageEntry().getId();
      PackageDefEntry packageDefEntry = updateSite.getPackageDef(id);
      // Main packages are unpacked with no prefix; any other package goes under pluginsPath/id,
      // e.g. "plugins/foo" for pluginsPath "plugins" and id "foo".
      if (!packageDefEntry.isMainPackage()) {
        pathPrefix = pluginsPath + "/" + id;
      }

      final PackageUnpackWorker unpackWorker = new PackageUnpackWorker(
          pkg.getFile(), updateDir, pathPrefix) {
        private boolean first = true;

        @Override
        protected void process(List<UnpackProgress> progressList) {
          UnpackProgress progress = progressList
              .get(progressList.size() - 1);
          if (first) {
            // Sizes are narrowed to int because the progress bar's range and value are int.
            setProgressLength((int) progress.getTotalSize());
            first = false;
          }
          setProgressSizeValue((int) progress.getProgressBytes(),
              (int) progress.getTotalSize());
        }

        @Override
        protected void done() {
          try {
            get();
            unpackWorkerQueue.poll();

            String id = pkg.getPackageEntry().getId();
            // Each successful unpack writes an id.uninstall-list file into the update directory
            // listing what the package owns: all main package paths for a main package, or its
            // single plugin directory otherwise.
            File filelistFile = new File(updateDir, id
                + ".uninstall-list");
            PackageDefEntry packageDefEntry = updateSite
                .getPackageDef(id);
            if (packageDefEntry.isMainPackage()) {
              TextFileUtils.writeText(filelistFile, Arrays
                  .asList(mainPackagePaths));
            } else {
              String path = pluginsPath + "/" + id;
              TextFileUtils.writeText(filelistFile, Arrays.asList(path));
            }

            // Starting the next unpack from done() keeps the unpacks strictly one at a time and in
            // download order.
            if (!unpackWorkerQueue.isEmpty()) {
              PackageUnpackWorker nextWorker = unpackWorkerQueue.peek();
              currentWorker = nextWorker;
              nextWorker.execute();
            }
          } catch (Exception e) {
            DialogUtils.showErrorMessageDialog(PackageInstallerDialog.this,
                "展開失敗：" + e.getLocalizedMessage());
            setVisible(false);
          }

          // After the last unpack the queue is empty and hiding the dialog releases
          // setVisible(true) in start; on failure the dialog was already hidden in the catch.
          if (unpackWorkerQueue.isEmpty()) {
            setVisible(false);
          }
        }
      };
      unpackWorker
          .addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
              if ("state".equals(evt.getPropertyName())
                  && evt.getNewValue() == SwingWorker.StateValue.STARTED) {
                int index = packageEntryList.indexOf(pkg
                    .getPackageEntry()) + 1;
                int total = packageEntryList.size();
                setMessage("パッケージを展開中...\r\n"
                    + pkg.getPackageEntry().getFilename() + " ["
                    + index + "/" + total + "]");
              }
            }
          });
      unpackWorkerQueue.add(unpackWorker);
    }
    currentWorker = unpackWorkerQueue.peek();
    unpackWorkerQueue.peek().execute();
  }

  /**
   * インストールが完了したかをテストする。
   *
   * @return 完了したならばtrue、それ以外はfalse
   */
  public boolean isDone() {
    // True only when every queued worker finished successfully, since failed or cancelled workers
    // are never polled; also true before start and after a start with an empty list.
    return downloadWorkerQueue.isEmpty() && unpackWorkerQueue.isEmpty();
  }

  /**
   * ユーザによるキャンセルがあったかどうかを返す。
   *
   * @return キャンセルされたならばtrue、それ以外はfalse
   */
  public boolean isCanceled() {
    // Only the most recently started worker is checked, which is the one the cancel button acts
    // on.
    return currentWorker != null && currentWorker.isCancelled();
  }

  /**
   * カレントのワーカーを返す。
   *
   * @return ワーカー
   */
  public SwingWorker<?, ?> getCurrentWorker() {
    return currentWorker;
  }

  /**
   * キャンセルボタンを無効化する。
   */
  protected void disableCancelButton() {
    // Posting to the event dispatch thread lets this and the setters below be called from worker
    // threads.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        cancelButton.setEnabled(false);
        repaint();
      }
    });
  }

  /**
   * メッセージを設定する。
   */
  protected void setMessage(final String message) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        messageLabel.setText(message);
        repaint();
      }
    });
  }

  /**
   * プログレスバーの長さを設定する。
   */
  protected void setProgressLength(final int total) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // A total of zero or less makes the bar indeterminate; otherwise it resets to 0 of total
        // and clears the status text.
        if (total <= 0) {
          progressBar.setIndeterminate(true);
        } else {
          progressBar.setIndeterminate(false);
          progressBar.setMinimum(0);
          progressBar.setMaximum(total);
          progressBar.setValue(0);
          statusLabel.setText(" ");
        }
      }
    });
  }

  /**
   * プログレスバーの値を設定する。
   */
  protected void setProgressSizeValue(final int value, final int total) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        FileSize size = new FileSize(value);
        // The percentage truncates toward zero: value 512 of total 2048 gives 25%, and 2047 of
        // 2048 gives 99%. Without a positive total only the size text followed by "MB" is shown.
        if (total > 0) {
          progressBar.setValue(value);
          statusLabel.setText(size.toString() + " "
              + String.valueOf((int) (((double) value / total) * 100)) + "%");
        } else {
          progressBar.setValue(value);
          statusLabel.setText(size.toString() + "MB");
        }
      }
    });
  }

  /**
   * プログレスバーの値を設定する。
   */
  protected void setProgressCountValue(final int value, final int total) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        progressBar.setValue(value);
        // Unlike setProgressSizeValue there is no check on total here, so total must be positive
        // for a meaningful percentage.
        statusLabel.setText(String.valueOf((int) (((double) value / total) * 100)) + "%");
        repaint();
      }
    });
  }
}
