/*
 * Handles application packages kept in one directory. prepareApps turns each subdirectory into a
 * JS startup, skipping ".local." directories and packages the update service marks disabled, and
 * sorts the result with AppComparator. getExpandZipFilesTask scans the same directory for zip
 * files, deleting empty subdirectories as it goes, and returns a task that expands each zip. Each
 * zip goes into a directory named after the package ID read from its package.properties. Once an
 * expansion has been attempted, the zip is renamed with a numbered suffix so the next scan no
 * longer sees it.
 */
package jp.drarelor.treeeditor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.js.AppComparator;
import jp.drarelor.treeeditor.js.AppJSStartup;
import jp.drarelor.treeeditor.js.JSStartup;
import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.version.VersionFormatException;

public class ApplicationManager {

    private static final String PREFIX_LOCAL = ".local.";
    private static final String PACKAGE_PROPERTIES = "package.properties";
    private static final String ZIP_SUFFIX = ".zip";
    private static final String BACKUP_SUFFIX = ".";
    private static final String NAME_EXPANDING = "アプリケーションの展開中";
    private static final String MESSAGE_EXPANDING = "アプリケーションを展開しています...";


    /**
     * For example, a base name "foo" becomes ".local.foo".
     */
    public static String getLocalDirectoryName(final String baseName) {
        if (baseName == null) {
            throw new IllegalArgumentException();
        }
        return PREFIX_LOCAL + baseName;
    }


    /**
     * prepareApps skips directories matched here, so they are never started as applications.
     */
    public static boolean isLocalDirectoryName(final String name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        return name.startsWith(PREFIX_LOCAL);
    }


    private UpdateService updateService;
    private File appDir;


    public ApplicationManager(final UpdateService updateService,
                              final File appDir) {
        if (updateService == null || appDir == null) {
            throw new IllegalArgumentException();
        }

        this.updateService = updateService;
        this.appDir = appDir;
    }


    /**
     * Returns an empty array when the directory is missing or cannot be listed; plain files in it
     * are ignored.
     */
    public JSStartup[] prepareApps() {
        if (! this.appDir.isDirectory()) {
            return new JSStartup[0];
        }

        final File[] files = this.appDir.listFiles();
        if (files == null) {
            return new JSStartup[0]; // Error.
        }

        ArrayList<JSStartup> startups = new ArrayList<JSStartup>();
        for (int i = 0; i < files.length; i++) {
            final File childFile = files[i];
            if (! childFile.isDirectory()) {
                continue;
            }
            if (isLocalDirectoryName(childFile.getName())) {
                continue;
            }
            // Errors from the package lookup are printed and the directory is still included; only
            // a known package flagged as disabled is left out.
            try {
                PackageStatus packageStatus
                            = this.updateService.getPackageById(childFile.getName());
                if (packageStatus != null && packageStatus.isDisabled()) {
                    continue;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (VersionFormatException e) {
                e.printStackTrace();
            }
            startups.add(new AppJSStartup(childFile));
        }

        // The array holds AppJSStartup objects but is returned as JSStartup[], sorted by
        // AppComparator.
        final AppJSStartup[] ret = startups.toArray(new AppJSStartup[0]);
        Arrays.sort(ret, new AppComparator());
        return ret;
    }


    /**
     * Returns null when there is no directory, it cannot be listed, or it holds no zip files.
     */
    public Task getExpandZipFilesTask() throws IOException, VersionFormatException {
        if (! this.appDir.isDirectory()) {
            return null;
        }

        final File[] files = this.appDir.listFiles();
        if (files == null) {
            return null; // Error.
        }

        final ArrayList<ApplicationManager.ZippedApp> targetFiles = new ArrayList<ApplicationManager.ZippedApp>();
        for (int i = 0; i < files.length; i++) {
            final File childFile = files[i];
            if (childFile.isDirectory()) {
                final File[] childContents = childFile.listFiles();
                // Empty subdirectories are deleted as a side effect of the scan; non-empty ones
                // and unlistable ones are left alone.
                if (childContents != null && childContents.length == 0) {
                    childFile.delete();
                }
            } else {
                final String name = childFile.getName();
                // The suffix test ignores case, so "App.ZIP" is picked up as well as "app.zip".
                if (name.toLowerCase().endsWith(ZIP_SUFFIX)) {
                    targetFiles.add(new ApplicationManager.ZippedApp(childFile));
                }
            }
        }

        if (targetFiles.isEmpty()) {
            return null;
        } else {
            return new ExpandZipTask(targetFiles.toArray(new ApplicationManager.ZippedApp[0]));
        }
    }


    /**
     * Scans the zip entries in order and loads the first one named package.properties, at the root
     * or under any folder, into props as UTF-8. It returns that entry's path, for example
     * "myapp/package.properties", or null if no entry matches.
     */
    private String getPackageProperties(final File zipFile,
                                        final Properties props)
    throws IOException, VersionFormatException {
        if (zipFile == null || props == null) {
            throw new IllegalArgumentException();
        }

        InputStream fileIn = null;
        try {
            fileIn = new FileInputStream(zipFile);
            final ZipInputStream in
                        = new ZipInputStream(new BufferedInputStream(fileIn));
            ZipEntry zipEntry = null;
            while ((zipEntry = in.getNextEntry()) != null) {
                final String zipName = zipEntry.getName();
                if (zipName.endsWith("/" + PACKAGE_PROPERTIES) || zipName.equals(PACKAGE_PROPERTIES)) {
                    // Load properties.
                    final BufferedInputStream bufIn = new BufferedInputStream(in);
                    props.load(new InputStreamReader(bufIn, "utf-8"));
                    return zipName;
                }
                in.closeEntry();
            }
        } finally {
            TreeNodeDataManager.close(fileIn);
            fileIn = null;
        }

        return null;
    }


    private void disableZipFile(final File zipFile) {
        if (zipFile == null) {
            throw new IllegalArgumentException();
        }

        // Tries the names "x.zip.0" up to "x.zip.126" and stops at the first rename that succeeds;
        // if all 127 fail, the zip stays where it is.
        for (int count = 0; count < 127; count++) {
            final boolean renamed = zipFile.renameTo(new File(zipFile.getParentFile(),
                                                  zipFile.getName() + BACKUP_SUFFIX + count));
            if (renamed) {
                return;
            }
        }
    }


    private class ZippedApp {

        private File zipFile;


        public ZippedApp(final File zipFile) {
            if (zipFile == null) {
                throw new IllegalArgumentException();
            }

            this.zipFile = zipFile;
        }


        /**
         * Expand Zipped file to application dir. and rename the zip file with a numbered suffix.
         */
        public void expandZipFile() throws IOException, VersionFormatException {
            final Properties props = new Properties();
            final String packagePropsPath
                    = getPackageProperties(this.zipFile, props);
            final PackageProperties packageProps = new PackageProperties(props);
            if (packagePropsPath == null) {
                return;
            }
            // The target directory is a sibling of the zip named by the package ID.
            final File dir = new File(this.zipFile.getParentFile(), packageProps.getPackageID());
            // Requires the ID to resolve to a direct child of the zip's directory; an ID with a
            // separator or ".." in it resolves elsewhere and is skipped.
            if (! this.zipFile.getParentFile().getCanonicalFile().equals(
                    dir.getCanonicalFile().getParentFile())) {
                System.err.println("  (Skipped) " + this.zipFile.getPath());
                return;
            }
            // An existing directory means the package is left as is; this return comes before the
            // try block, so the zip is not renamed either.
            if (dir.exists()) {
                return;
            }
            // The prefix before "package.properties" marks the package root inside the zip, for
            // example "myapp/" for "myapp/package.properties", or an empty string when the file is
            // at the root.
            final String basePath
                = packagePropsPath.substring(
                    0, packagePropsPath.length() - PACKAGE_PROPERTIES.length());
            final boolean created = dir.mkdir();
            if (! created) {
                System.err.println("ディレクトリの作成に失敗しました: " + dir.getPath());
                return;
            }
            InputStream fileIn = null;
            System.out.println("展開しています... " + this.zipFile.getPath());
            try {
                fileIn = new FileInputStream(this.zipFile);
                final ZipInputStream in
                            = new ZipInputStream(new BufferedInputStream(fileIn));
                final String dirPath = dir.getCanonicalPath() + File.separator;
                ZipEntry zipEntry = null;
                while ((zipEntry = in.getNextEntry()) != null) {
                    // When there is a package root, entries outside it are not extracted.
                    if (! zipEntry.getName().startsWith(basePath) && basePath.length() > 0) {
                        System.out.println("  (Skipped) " + zipEntry.getName());
                        continue;
                    }
                    // The root prefix is stripped, so "myapp/lib/a.js" is written to "lib/a.js"
                    // under the package directory.
                    final String subPath
                        = zipEntry.getName().substring(basePath.length());
                    final File targetFile = new File(dir, subPath);
                    // Skip entries that would be written outside the target directory.
                    if (! targetFile.getCanonicalPath().startsWith(dirPath)) {
                        System.out.println("  (Skipped) " + zipEntry.getName());
                        continue;
                    }
                    System.out.println("  " + subPath);
                    targetFile.getParentFile().mkdirs();
                    if (zipEntry.isDirectory()) {
                        targetFile.mkdirs();
                    } else {
                        OutputStream out = null;
                        try {
                            out = new FileOutputStream(targetFile);
                            BufferedOutputStream bufOut
                                        = new BufferedOutputStream(out);
                            final BufferedInputStream bufIn
                                        = new BufferedInputStream(in);
                            // Copies the current entry one byte at a time until the zip stream
                            // reports the end of that entry.
                            int ch = -1;
                            while ((ch = bufIn.read()) != -1) {
                                bufOut.write(ch);
                            }
                            bufOut.flush();
                            bufOut.close();
                            bufOut = null;
                            out = null;
                            in.closeEntry();
                        } finally {
                            TreeNodeDataManager.close(out);
                            out = null;
                        }
                    }
                }
                System.out.println("展開完了: " + dir.getPath());
            } finally {
                TreeNodeDataManager.close(fileIn);
                fileIn = null;
                // Runs after every attempted expansion, even a failed one, so the same zip is not
                // expanded again on the next scan.
                ApplicationManager.this.disableZipFile(this.zipFile);
            }
        }

    }


    /**
     * Task that expands a non-empty list of zips and reports one progress step per zip.
     */
    private class ExpandZipTask implements Task {

        private ApplicationManager.ZippedApp[] apps;


        public ExpandZipTask(final ApplicationManager.ZippedApp[] apps) {
            if (apps == null) {
                throw new IllegalArgumentException();
            }
            if (apps.length == 0) {
                throw new IllegalArgumentException();
            }

            this.apps = apps;
        }


        @Override
        public String getName() {
            return NAME_EXPANDING;
        }


        @Override
        public void run(final TaskStatus status) {
            if (status == null) {
                throw new IllegalArgumentException();
            }

            status.begin(MESSAGE_EXPANDING, this.apps.length, false);
            for (int i = 0; i < this.apps.length; i++) {
                final ApplicationManager.ZippedApp app = this.apps[i];
                try {
                    // An error in one zip is shown on the event dispatch thread and the loop moves
                    // on to the next zip; progress is advanced in either case.
                    app.expandZipFile();
                } catch (IOException e) {
                    ExceptionDialog.showDialogOnEventDispatchThread(e);
                } catch (VersionFormatException e) {
                    ExceptionDialog.showDialogOnEventDispatchThread(e);
                } finally {
                    status.progress();
                }
            }
            status.end();
        }

    }

}
