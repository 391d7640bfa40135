/*
 * Starts the desktop application and keeps track of its open editor windows. main loads an
 * update-service loader from the jars under lib through a dedicated class loader, configures the
 * update service and plugin packages from the apps directory and unpacks pending archives. It then
 * opens one window per command-line path, or a blank window if none opens. Each window is built by
 * its own Guice injector bound to the shared loader and update service, registered in a static
 * list and removed by exit, which ends the process once the list is empty. The static methods that
 * touch that list are synchronized on the class.
 */
package jp.drarelor.treeeditor;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.action.LoadTask;
import jp.drarelor.treeeditor.js.ExtJSStartup;
import jp.drarelor.treeeditor.js.JSStartup;
import jp.drarelor.updater.DirectoryConfiguration;
import jp.drarelor.updater.PackageConfiguration;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.util.FileUtil;

public class TreeEditor {
    /**
     * Used only when the properties file gives no main update site.
     */
    public final static String DEFAULT_UPDATE_SITE_URL
        = "http://update-site.example/binaries/update-site.xml";
    
    public final static String MAIN_PACKAGE_ID = "jp.drarelor.beitel";
    
    /**
     * Relative path, resolved against the process working directory like the other directory
     * constants.
     */
    private final static File UPDATER_PROPS = new File("updater.properties");
    
    /**
     * Searched for the jars that form the loader's class path and also used as the native-library
     * directory.
     */
    private final static File LIB_DIR = new File("lib");
    
    /**
     * Loaded by name through the class loader built over lib, then created with its no-argument
     * constructor.
     */
    private final static String UPDATE_SERVICE_LOADER_CLASSNAME
        = "jp.drarelor.treeeditor.updater.UpdateServiceLoaderImpl";
    
    private final static File APP_DIR = new File("apps");
    
    private final static File UPDATE_DIR = new File("update");
    
    /**
     * Created lazily; every access goes through a synchronized static method.
     */
    private static ArrayList<TreeEditorFrame> activeFrames = null;
    
    public static void main(String[] args) {
        try {
        // Names the handler class for exceptions thrown on the AWT event thread; it is set before
        // any window is created.
        System.setProperty("sun.awt.exception.handler", 
                UncaughtExceptionHandler.class.getName());
        
        UpdateServiceLoader updateServiceLoader = loadUpdateServiceLoader();
        
        UpdaterProperties props = new UpdaterProperties(UPDATER_PROPS);
        // TODO 変更したときの対応
        // 一応のIDとURLを与えておく
        UpdateServiceConfig.getInstance().setMainPackageId(MAIN_PACKAGE_ID);
        // Falls back to the built-in site when the properties give none.
        String mainUpdateSite = props.getMainUpdateSite();
        if (mainUpdateSite == null) {
            mainUpdateSite = DEFAULT_UPDATE_SITE_URL;
        }
        URL url = new URL(mainUpdateSite);
        UpdateServiceConfig.getInstance().setMainUpdateSiteURL(url);
        
        PackageConfiguration.getInstance().addPackageProperties(
            PackageConfiguration.findPackagePropertiesFromFiles(APP_DIR));
        
        // 拡張フレームワーク設定
        DirectoryConfiguration.getInstance().setPluginsPath(APP_DIR.getPath());
        
        UpdateService updateService = updateServiceLoader.getUpdateService(
                    props, APP_DIR, UPDATE_DIR);
        
        // Zipファイル展開タスクの実行
        Task expandZipTask = new ApplicationManager(updateService, APP_DIR)
                    .getExpandZipFilesTask();
        // The unpack task may be null when there is nothing to unpack; otherwise it runs under a
        // progress dialog with no owner, before any editor window exists.
        if (expandZipTask != null) {
            Dialog owner = null;
            ProgressDialog dlg = new ProgressDialog(owner);
            dlg.start(expandZipTask);
        }
        
        boolean opened = false;
        // This frame is passed to startFirstCheck once: on the first path that opens, or after the
        // loop when none did. It is shown blank only when nothing opened; otherwise it is closed
        // unseen.
        TreeEditorFrame frame = createNewFrame(updateServiceLoader, 
                updateService);
        // For two paths where only the second loads, the first window is closed inside startFrame,
        // opened becomes true on the second path, the update check starts then, and the spare
        // frame is closed afterwards.
        for (int i = 0; i < args.length; i++) {
            String path = args[i];
            boolean result = startFrame(updateServiceLoader, updateService, path);
            if (result) {
                if (!opened) {
                    updateServiceLoader.startFirstCheck(frame);
                }
                opened = true;
            }
        }
        if (!opened) {
            frame.start(null, null, null, null);
            updateServiceLoader.startFirstCheck(frame);
        } else {
            frame.close(false);
        }
        } catch (Throwable e) {
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }
    }
    
        
    /**
     * 新規フレーム作成.
     * <div lang="ja">
     * 新たにウィンドウを作成する。
     * このウィンドウは開いているフレームとして登録され、終了時には開い
     * ているウィンドウが一つもなくなった場合に
     * プログラムが終了する。
     * </div>
     * @param loader アップデータローダー
     * @param updateService アップデートサービス
     * @return 生成された画面
     */
    synchronized public static TreeEditorFrame createNewFrame (UpdateServiceLoader loader, UpdateService updateService) {
        if (loader == null || updateService == null) {
            throw new IllegalArgumentException();
        }
        final UpdateService fupdateService = updateService;
        final UpdateServiceLoader fupdateServiceLoader = loader;
        // 依存関係の解決
        class TreeEditorModule extends AbstractModule {
            @Override
            protected void configure() {
                // Binds the shared instances, so every window's injector hands out the same loader
                // and update service.
                bind(UpdateServiceLoader.class).toInstance(fupdateServiceLoader);
                bind(UpdateService.class).toInstance(fupdateService);
            }
        }
        // Each call builds a separate injector, so objects it creates, including any singletons,
        // belong to this window only.
        Injector injector = Guice.createInjector(new Module[] { 
                new TreeEditorModule() });
        TreeEditorContext context
            = injector.getInstance(TreeEditorContext.class);
        context.getComponentMaker().setInjector(injector);
        
        // フレーム作成
        TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);
        
        // 開いているフレームとして登録
        getActiveFrames().add(frame);
        
        // JavaScript 拡張機能の登録
        JSStartup[] startups = new ApplicationManager(updateService, APP_DIR)
                    .prepareApps();
        // Every prepared script startup is attached as a frame listener first, and ExtJSStartup is
        // attached after them.
        for (int i = 0; i < startups.length; i++) {
            // TODO スクリプトの動作確認
            frame.addTreeEditorFrameListener(startups[i]);
        }
        // EXT JS 登録
        frame.addTreeEditorFrameListener(new ExtJSStartup());
        return frame;
    }
    
    /**
     * 終了.
     * <div lang="ja">
     * 開いているウィンドウが全て削除された場合には、
     * プログラムが終了する。
     * </div>
     * 
     * @param source 削除元
     */
    synchronized public static void exit (TreeEditorFrame source) {
        if (source == null) {
            throw new IllegalArgumentException();
        }
        ArrayList<TreeEditorFrame> frames = getActiveFrames();
        // Removing a frame that is not registered leaves the list unchanged, but the process still
        // exits if the list is empty.
        frames.remove(source);
        
        if (frames.size() == 0) {
            System.exit(0);
        }
    }


    /**
     * オープン済み確認.
     * 
     * @param currentFrame 現在の編集画面。これが表示している
     *     ツリーファイルは判定対象外となる（nullの場合には
     *     すべてのフレームを確認する)。
     * @param path 確認ツリーファイル
     * @return ファイルがすでに読み込まれているときtrue
     * @throws IllegalArgumentException nullを与えた
     * @throws IOException pathが不正
     */
    synchronized public static boolean isOpened (TreeEditorFrame currentFrame, String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        
        // Canonical paths are compared, so different spellings of the same file match; frames with
        // no current file are skipped.
        File targetFile = new File(path);
        String targetPath = targetFile.getCanonicalPath();
        
        ArrayList<TreeEditorFrame> frames = getActiveFrames();
        for (int i = 0; i < frames.size(); i++) {
            TreeEditorFrame frame = frames.get(i);
            // 現在の編集対象画面以外
            if (frame != currentFrame) {
                String currentPath = frame.getCurrentFilename();
                if (currentPath == null) {
                    continue;
                }
                File file = new File(currentPath);
                if (file.getCanonicalPath().equals(targetPath)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    // 新たに編集画面を開く
    private static boolean startFrame (UpdateServiceLoader loader, 
                    UpdateService updateService, 
                    String path) {
        if (loader == null || updateService == null || path == null) {
            throw new IllegalArgumentException();
        }
        
        try {
            // If canonicalizing fails, an error is shown and this path is skipped without creating
            // a window.
            path = new File(path).getCanonicalPath();
        } catch (IOException e) {
            new ExceptionDialog(e).show();
            return false;
        }
        TreeEditorFrame frame = createNewFrame(loader, updateService);
        LoadTask task = new LoadTask(3, frame, path, null);
        ProgressDialog dlg = new ProgressDialog(frame);
        dlg.start(task);
        // The load result is read from the task after dlg.start returns.
        boolean opened = task.isOpened();
        
        // 読み込めたときのみ画面を開く
        if (!opened) {
            frame.close(false);
        }
        return opened;
    }
    
    
    /**
     * 開いているフレームを管理
     * 
     * @return 開いているフレーム
     */
    private static ArrayList<TreeEditorFrame> getActiveFrames () {
        if (activeFrames == null) {
            activeFrames = new ArrayList<TreeEditorFrame>();
        }
        return activeFrames;
    }
    
    private static UpdateServiceLoader loadUpdateServiceLoader () 
                                throws IOException, 
                                IllegalAccessException,
                                InstantiationException, 
                                ClassNotFoundException {
        // The loader's classes come from LIB_DIR, which also serves as its native-library
        // directory.
        AppClassLoader cl = getAppClassLoader(LIB_DIR);

        Class<?> loaderClass = cl.loadClass(UPDATE_SERVICE_LOADER_CLASSNAME);
        return (UpdateServiceLoader) loaderClass.newInstance();
    }
    
    private static AppClassLoader getAppClassLoader (
                                File appDir) throws IOException {
        if (appDir == null) {
            throw new IllegalArgumentException();
        }
        // Every .jar found under the directory is added as a URL. The parent is this class's
        // loader, and URLClassLoader asks its parent first, so classes visible there take
        // precedence over the jars.
        List<File> jarFileList = FileUtil.findFiles(appDir, ".jar");
        
        AppClassLoader cl 
            = new AppClassLoader(TreeEditor.class.getClassLoader());
        for (File jarFile : jarFileList) {
            cl.addFile(jarFile);
        }
        cl.setLibraryPaths(new File[] { appDir });
        return cl;
    }
    
    /**
     * Adds native-library lookup: findLibrary searches the configured directories for the platform
     * file name before deferring to the default lookup.
     */
    private static class AppClassLoader extends URLClassLoader {
        private File[] libraryPaths = null;
        
        public AppClassLoader (ClassLoader parent) {
            super(new URL[0], parent);
        }
        
        public void addFile (File file) throws MalformedURLException {
            addURL(file.toURI().toURL());
        }
        
        public void setLibraryPaths (File[] libraryPaths) {
            this.libraryPaths = libraryPaths;
        }
        
        protected String findLibrary (String libname) {
            if (libraryPaths == null) {
                return super.findLibrary(libname);
            }
            // mapLibraryName turns a bare name into the platform file name, for example "foo" into
            // "libfoo.so" on Linux or "foo.dll" on Windows. The first match in the first directory
            // that has one is returned.
            final String libfname = System.mapLibraryName(libname);
            for (File dir : libraryPaths) {
                // ファイル名が libfname と一致するものを探す
                List<File> libraryList = FileUtil.findFiles(dir,
                        new TreeEditorAppClassLoaderClosure(this, libfname));
                if (!libraryList.isEmpty()) {
                    return libraryList.get(0).getAbsolutePath();
                }
            }
            return super.findLibrary(libname);
        }
    }
}
