/*
 * Runs one script application stored in its own directory. The .js files directly in that
 * directory, in sorted order, are its scripts, and .jar files found by FileUtil.findFiles under it
 * are loaded through a class loader cached by directory name. Per-application data lives in a
 * sibling local directory named by ApplicationManager, which holds the persistent subdirectory and
 * the two settings files. Install fires an attach event after the base install, and uninstall
 * fires a detach event before the base uninstall, to listeners that scripts register. The id and
 * version come from the package status when one is given; otherwise the id is the directory name.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.drarelor.treeeditor.ApplicationManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.util.FileUtil;

/**
 * JavaScriptファイル起動
 * サブディレクトリ名がアプリケーションとなる
 * アプリケーション内に.jarがあれば、クラスローダとして利用
 */
public class AppJSStartup extends JSStartup implements JSDispatchable {

    /** 永続データディレクトリ名 */
    private static final String NAME_PERSISTENT = "persistent";

  /** 設定名を格納するファイル名*/
  private static final String NAME_SETTINGS_ENTRIES = "settings.entries";

  /** 設定値を格納するファイル名*/
  private static final String NAME_SETTINGS_VALUES = "settings.values";

    /** 組み込み時のイベント名 */
    private static final String EVENT_ATTACH = "attach";

    /** 切り離し時のイベント名 */
    private static final String EVENT_DETACH = "detach";
    

    /** クラスローダのキャッシュマップ */
    private static HashMap<String, AppClassLoader> classLoaderMap = new HashMap<String, AppClassLoader>();
    
    /**
     * アプリ用のクラスローダを取得 キャッシュがなければJarを追加して作成
     * @param id アプリ名
     * @param jarFileList Jarのパスリスト
     * @param appDir ネイティブライブラリの検索ディレクトリ
     * @return クラスローダ
     */
    private static AppClassLoader getClassLoader(String id, List<File> jarFileList, File appDir) {
        if (id == null || jarFileList == null || appDir == null)
            throw new IllegalArgumentException();
        
        // Loaders live in a static cache for the life of the class. A second call with the same id
        // returns the first loader and ignores the jar list and directory passed this time.
        AppClassLoader cl = classLoaderMap.get(id);
        if (cl != null)
            return cl;
        
        cl = new AppClassLoader(AppJSStartup.class.getClassLoader());
        // The loader is cached before jars are added. A jar whose path cannot be turned into a URL
        // is printed and skipped, and the remaining jars are still added.
        classLoaderMap.put(id, cl);
        for (final File jarFile : jarFileList) {
            try {
                cl.addFile(jarFile);
            } catch (MalformedURLException e) {
                e.printStackTrace(System.err);
                // ignore
            }
        }
        // The application directory is the only search path given for native libraries.
        cl.setLibraryPaths(new File[]{appDir});
        return cl;
    }

    
    /** アプリケーションのベースディレクトリ */
    private File appDir;
    
    /** クラスローダ */
    private AppClassLoader classLoader;
    
    /** パッケージの状態（パッケージ情報がなければnull） */
    private PackageStatus packageStatus;

    /** アプリケーション自体のイベントリスナ */
    private JSEventListenerList listeners = new JSEventListenerList(this);

    /**
     * コンストラクタ
     */
    public AppJSStartup(JSAppCollection owner, File appDir, PackageStatus packageStatus) {
        super(owner);
        // appDir must be an existing directory; a null appDir throws NullPointerException here.
        if (!appDir.isDirectory())
            throw new IllegalArgumentException();
        this.appDir = appDir;
        this.packageStatus = packageStatus;
        // Built on first use by getClassLoader().
        this.classLoader = null;
    }

    @Override
    public String getId() {
        if (packageStatus != null)
            return packageStatus.getId();
        return appDir.getName();
    }

    @Override
    public String getVersion() {
        // Returns null when there is no package status or when it carries no version.
        if (packageStatus != null && packageStatus.getVersion() != null)
            return packageStatus.getVersion().toString();
        return null;
    }
    
    /**
     * アプリケーション名を返す
     * @return アプリケーション名
     */
    public String getName() {
        return appDir.getName();
    }

    public void addEventListener(String type, JSEventListener l) {
        listeners.addEventListener(type, l);
    }

    public void removeEventListener(String type, JSEventListener l) {
        listeners.removeEventListener(type, l);
    }

    @Override
    protected synchronized void install(TreeEditorFrame frame) {
        super.install(frame);
        // Listeners get the attach event only after the base install has finished.
        listeners.notify(new DefaultJSEvent(EVENT_ATTACH));
    }

    @Override
    protected synchronized boolean uninstall(TreeEditorFrame frame, DetachMode mode) {
        // Listeners get the detach event before the base uninstall begins.
        listeners.notify(new DefaultJSEvent(EVENT_DETACH));
        return super.uninstall(frame, mode);
    }

    @Override
    public void frameCreated(TreeEditorFrame frame) {
        // Creates the persistent directory, and the local directory above it, before the base
        // class handles the new frame.
        getPersistentDir().mkdirs();
        super.frameCreated(frame);
    }

    @Override
    protected ClassLoader getClassLoader() {
        if (classLoader != null)
            return classLoader;
        
        // jarを検索
        final List<File> jarFileList = FileUtil.findFiles(appDir, ".jar");
        final String id = appDir.getName();
        // The cache key is the directory name, not getId, so instances whose directories share a
        // name also share one loader even when their package ids differ.
        classLoader = getClassLoader(id, jarFileList, appDir);
        return classLoader;
    }

    // jsファイルリストを取得 アルファベット順
    @Override
    protected File[] listJsFiles() {
        // Only names that end in .js, in any letter case, directly in appDir are kept. For
        // example, b.JS, a.js and c.txt give a.js then b.JS, because the sort is plain string
        // order.
        final String[] filenames = appDir.list();
        Arrays.sort(filenames);
        final ArrayList<File> result = new ArrayList<File>();
        for (int i = 0; i < filenames.length; i++) {
            String filename = filenames[i];
            if (filename.toLowerCase().endsWith(".js"))
                result.add(new File(appDir, filename));
        }
        return result.toArray(new File[0]);
    }

    @Override
    protected File getBaseDir() {
        return appDir;
    }

    @Override
    protected File getPersistentDir() {
        // Lives under the per-application local directory, not under appDir.
        return new File(getLocalDir(), NAME_PERSISTENT);
    }

    @Override
    protected JSSettings createSettings(TreeEditorFrame frame) throws IOException {
        if (frame == null)
            throw new IllegalArgumentException();
        
        final String name = getName();
        // Both settings files live in the local directory, and AppSettings is looked up by
        // application name. The frame is only null-checked.
        final File valueFile = new File(getLocalDir(), NAME_SETTINGS_VALUES);
        final File entryFile = new File(getLocalDir(), NAME_SETTINGS_ENTRIES);
        return AppSettings.getInstance(name, valueFile, entryFile);
    }

    /**
     * @return アプリケーションのローカルディレクトリ
     */
    private File getLocalDir() {
        // A sibling of appDir in the same parent, whose name ApplicationManager derives from the
        // application directory name.
        final File baseDir = appDir.getParentFile();
        final String name = ApplicationManager.getLocalDirectoryName(appDir.getName());
        return new File(baseDir, name);
    }

}
