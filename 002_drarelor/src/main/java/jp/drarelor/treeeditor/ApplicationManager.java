/*
 * Manages application packages stored as subdirectories and zip files inside one application
 * directory. prepareApps turns each non-local subdirectory into an AppJSStartup, skipping packages
 * the UpdateService reports as disabled, and returns them sorted. getExpandZipFilesTask deletes
 * empty subdirectories and wraps every zip file in an ExpandZipTask. Running that task extracts
 * each archive into a directory named by the package ID in its package.properties and then renames
 * the archive. Both paths read only the appDir and updateService given to the constructor.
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
	
	/**
	 * Subdirectories whose names begin with this prefix hold resources rather than applications
	 * and are never turned into startups.
	 */
	private static final String		PREFIX_LOCAL		= ".local.";
	
	private static final String		PACKAGE_PROPERTIES	= "package.properties";
	
	private static final String		ZIP_SUFFIX			= ".zip";
	
	/**
	 * A counter follows this suffix when a zip is disabled, so app.zip becomes app.zip.0, or
	 * app.zip.1 if app.zip.0 already exists.
	 */
	private static final String		BACKUP_SUFFIX		= ".";
	
	private static final String		NAME_EXPANDING			= "アプリケーションの展開中";
	private static final String		MESSAGE_EXPANDING		= "アプリケーションを展開しています...";
	
	public static String getLocalDirectoryName(String baseName) {
		if(baseName == null) {
			throw new IllegalArgumentException();
		}
		return PREFIX_LOCAL + baseName;
	}
	
	public static boolean isLocalDirectoryName(String name) {
		if(name == null) {
			throw new IllegalArgumentException();
		}
		return name.startsWith(PREFIX_LOCAL);
	}
	
	private UpdateService	updateService;
	
	private File			appDir;

	public ApplicationManager(UpdateService updateService, File appDir) {
		if(updateService == null || appDir == null) {
			throw new IllegalArgumentException();
		}
		this.updateService = updateService;
		this.appDir = appDir;
	}
	
	public JSStartup[] prepareApps(TreeEditorFrame owner) {
		if(owner == null) {
			throw new IllegalArgumentException();
		}
		
		// A missing appDir, or one that is a plain file, yields an empty array rather than an
		// error.
		if(!appDir.isDirectory()) {
			return new JSStartup[0];
		}
		
		// listFiles returns null on an I/O error, which is treated the same as an empty directory.
		File[] files = appDir.listFiles();
		if(files == null) {
			return new JSStartup[0];
		}
		
		ArrayList<JSStartup> startups = new ArrayList<JSStartup>();
		for(int i = 0; i < files.length; i++) {
			File childFile = files[i];
			if(childFile.isDirectory()
					// （アプリ以外のリソースを格納する）ローカルディレクトリは，
					// 特殊なプレフィックスを持ちます
					// 例: '.local.core'
					&& !isLocalDirectoryName(childFile.getName())) {
				// packageStatus stays null if the lookup finds nothing or throws. In both cases
				// the app is still added, with that null status.
				PackageStatus packageStatus = null;
				try {
					packageStatus = updateService.getPackageById(childFile.getName());
					if(packageStatus != null && packageStatus.isDisabled()) {
						// このアプリは無効にされているのでスキップ
						continue;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (VersionFormatException e) {
					e.printStackTrace();
				}
				startups.add(new AppJSStartup(owner, childFile, packageStatus));
			}
		}
		AppJSStartup[] ret = startups.toArray(new AppJSStartup[] {});
		
		// Sorting makes the start order independent of the order listFiles happens to return.
		Arrays.sort(ret, new AppComparator());
		return ret;
	}
	
	/**
	 * zipファイルがあれば展開するタスクを返します。
	 * 
	 * 展開後，zipファイルは無効化（削除ではなく名前の後ろに．と番号を付加）されるので，
	 * 展開タスクの起動は複数のApplicationManagerから行われるべきではありません。
	 * 
	 * @return 展開タスク。展開対象が無い場合はnull
	 * @throws VersionFormatException 
	 * @throws IOException 
	 */
	public Task getExpandZipFilesTask() throws IOException, VersionFormatException {
		if(!appDir.isDirectory()) {
			return null;
		}
		
		File[] files = appDir.listFiles();
		if(files == null) {
			return null;
		}
		
		ArrayList<ZippedApp> targetFiles = new ArrayList<ZippedApp>();
		for(int i = 0; i < files.length; i++) {
			File childFile = files[i];
			// Only directories with no entries are removed. An unreadable directory, whose listing
			// is null, is left alone.
			if(childFile.isDirectory()) {
				File[] childContents = childFile.listFiles();
				if(childContents != null && childContents.length == 0) {
					// ディレクトリがあってもなんにも入っていなければ
					// 削除する
					childFile.delete();
				}
			} else {
				// 拡張子が.zipのファイルのみ対象
				String name = childFile.getName();
				// The check ignores case, so APP.ZIP counts. A disabled file such as app.zip.0 no
				// longer ends in .zip and is skipped on later scans.
				if(name.toLowerCase().endsWith(ZIP_SUFFIX)) {
					targetFiles.add(new ZippedApp(childFile));
				}
			}
		}
		
		// Null tells the caller there is nothing to expand, because ExpandZipTask rejects an empty
		// array.
		if(targetFiles.isEmpty()) {
			return null;
		}
		
		return new ExpandZipTask(targetFiles.toArray(new ZippedApp[] {}));
	}
	
	/**
	 * zipファイル内からpackage.propertiesを探し出して取得します。
	 * 見つからない場合はnullを返却します。
	 * 
	 * @param zipFile
	 * @param props
	 * 
	 * @return package.propertiesのエントリ名
	 * @throws IOException 
	 * @throws VersionFormatException 
	 */
	private String getPackageProperties(File zipFile, Properties props) throws IOException, VersionFormatException {
		if(zipFile == null || props == null) {
			throw new IllegalArgumentException();
		}
		
		InputStream fileIn = null;
		try {
			fileIn = new FileInputStream(zipFile);
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(fileIn));
			
			ZipEntry zipEntry = null;
			// Entries are scanned in archive order and the first package.properties wins, whether
			// at the root or in a subfolder. For example, entry myapp/package.properties is
			// returned as "myapp/package.properties".
			while((zipEntry = in.getNextEntry()) != null) {
				String zipName = zipEntry.getName();
				if(zipName.endsWith("/" + PACKAGE_PROPERTIES)
						|| zipName.equals(PACKAGE_PROPERTIES)) {
					// package.propertiesを発見した
					// 読み込む
					BufferedInputStream bufIn = new BufferedInputStream(in);
					// The ZipInputStream is positioned on the matching entry, so load reads only
					// that entry's bytes, decoded as UTF-8.
					props.load(new InputStreamReader(bufIn, "utf-8"));

					return zipName;
				}
				in.closeEntry();
			}
			return null;
			
		} finally {
			// Closing the file stream releases the archive; the ZipInputStream wrapping it is not
			// closed separately.
			TreeNodeDataManager.close(fileIn);
			fileIn = null;
		}
	}
	
	/**
	 * 引数のZipファイルを無効化する
	 * @param zipFile
	 */
	private void disableZipFile(File zipFile) {
		if(zipFile == null) {
			throw new IllegalArgumentException();
		}
		
		// zipファイルは無効化し，次回以降の起動を抑止する
		for(int count = 0; count < 127; ++ count) {
			boolean r = zipFile.renameTo(new File(zipFile.getParentFile(), zipFile.getName() + BACKUP_SUFFIX + count));
			if(r) {
				// ok
				break;
			}
		}
	}
	
	/**
	 * Inner class so it can use the outer getPackageProperties and disableZipFile on its archive.
	 */
	private class ZippedApp {
		
		private File zipFile;
		
		/**
		 * @param zipFile zipファイル
		 */
		public ZippedApp(File zipFile) {
			if(zipFile == null) {
				throw new IllegalArgumentException();
			}
			this.zipFile = zipFile;
		}
		
		/**
		 * 内容を展開します
		 * 
		 * TODO 展開先ディレクトリが既にある場合，最新かつあるべきものがあるかのチェックが必要
		 * @throws VersionFormatException 
		 */
		public void expandZipFile() throws IOException, VersionFormatException {
			Properties props = new Properties();
			String packagePropsPath = getPackageProperties(zipFile, props);
			PackageProperties packageProps = new PackageProperties(props);
			// This return, and the early returns below, all happen before the try block, so in
			// these cases the archive is not renamed and is found again on the next scan.
			if(packagePropsPath == null) {
				// package.propertiesが見つからない
				return;
			}
			
			File dir = new File(zipFile.getParentFile(), packageProps.getPackageID());
			// Canonical paths resolve relative parts and links, so a package ID containing
			// separators or ".." that would place the directory anywhere but directly in the
			// application directory is rejected.
			if(!zipFile.getParentFile().getCanonicalFile().equals(dir.getCanonicalFile().getParentFile())) {
				// 展開先ディレクトリがアプリケーションディレクトリの直下でない場合，展開は行わない
				System.err.println("展開先ディレクトリが不正です: " + dir.getPath());
				return;
			}
			if(dir.exists()) {
				// 展開先ディレクトリが既にある場合，展開は行わない
				return;
			}
			
			// package.propertiesの前にあるディレクトリのパス
			// 以後このパスを削除して展開する
			String basePath = packagePropsPath.substring(0, packagePropsPath.length() - PACKAGE_PROPERTIES.length());

			boolean br = dir.mkdir();
			
			if(!br) {
				System.err.println("ディレクトリの作成に失敗しました: " + dir.getPath());
				return;
			}
			
			InputStream fileIn = null;
			System.out.println("展開しています... " + zipFile.getPath());
			try {
				fileIn = new FileInputStream(zipFile);
				ZipInputStream in = new ZipInputStream(new BufferedInputStream(fileIn));
				ZipEntry zipEntry = null;
				String dirPath = dir.getCanonicalPath();
				while((zipEntry = in.getNextEntry()) != null) {
					if(!zipEntry.getName().startsWith(basePath)
							// パス文字列が空の場合はすべてのエントリを対象とする
							&& basePath.length() > 0) {
						// エントリ名がパス文字列で始まらない場合はスキップ
						System.out.println("  (Skipped) " + zipEntry.getName());
						continue;
					}
					
					// パス文字列を除いた部分だけを出力先として取り扱う
					String subPath = zipEntry.getName().substring(basePath.length());
					System.out.println("  " + subPath);
					File targetFile = new File(dir, subPath);
					String targetPath = targetFile.getCanonicalPath();
					// An entry such as "../x" canonicalizes outside dir and is skipped, so nothing
					// is written beyond the package directory.
					if(!targetPath.equals(dirPath)
							&& !targetPath.startsWith(dirPath + File.separator)) {
						// 展開先ディレクトリの外を指すエントリはスキップ
						System.out.println("  (Skipped) " + zipEntry.getName());
						continue;
					}
					// The parent directory is created here because archives need not contain
					// explicit directory entries before the files inside them.
					targetFile.getParentFile().mkdirs();
					
					if(zipEntry.isDirectory()) {
						// ディレクトリを作成
						targetFile.mkdirs();
						continue;
					}
	
					OutputStream out = null;
					try {
						out = new FileOutputStream(targetFile);
						BufferedOutputStream bufOut = new BufferedOutputStream(out);
						BufferedInputStream bufIn = new BufferedInputStream(in);
						int ch = -1;
						// ZipInputStream reports -1 at the end of the current entry, so exactly
						// one entry's bytes are copied per file.
						while((ch = bufIn.read()) != -1) {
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
				System.out.println("展開完了: " + dir.getPath());

			} finally {
				TreeNodeDataManager.close(fileIn);
				fileIn = null;
				// Runs even if extraction fails part way, so the archive is renamed and not
				// retried, and the partly filled directory then blocks a later extraction through
				// the dir.exists check.
				disableZipFile(zipFile);
			}
		}
		
	}

	/**
	 * Expands its archives one after another as a single Task, reporting one progress step per
	 * archive.
	 */
	private class ExpandZipTask implements Task {

		private ZippedApp[] apps;

		public ExpandZipTask(ZippedApp[] apps) {
			if(apps == null) {
				throw new IllegalArgumentException();
			}
			// An empty array is rejected; getExpandZipFilesTask returns null instead of building
			// such a task.
			if(apps.length == 0) {
				throw new IllegalArgumentException();
			}
			this.apps = apps;
		}

		/* (非 Javadoc)
		 * @see jp.drarelor.tarp.desktop.ui.Task#getName()
		 */
		@Override
		public String getName() {
			return NAME_EXPANDING;
		}

		/* (非 Javadoc)
		 * @see jp.drarelor.tarp.desktop.ui.Task#run(jp.drarelor.tarp.desktop.ui.TaskStatus)
		 */
		@Override
		public void run(TaskStatus status) {
			if(status == null) {
				throw new IllegalArgumentException();
			}
			
			status.begin(MESSAGE_EXPANDING,
					apps.length, false);
			
			for(int i = 0; i < apps.length; i++) {
				ZippedApp app = apps[i];
				// A failure in one archive shows a dialog and moves on to the next. The finally
				// still advances progress, so the count reaches apps.length before end is called.
				try {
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
