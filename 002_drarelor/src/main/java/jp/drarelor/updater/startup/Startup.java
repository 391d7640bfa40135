/*
 * Launches an application after first applying any pending update. main installs an AppClassLoader
 * as the context loader. If an update directory exists under the working directory, it removes the
 * directories named in that directory's .uninstall-list files, copies the rest over the working
 * directory while a small dialog shows progress, and deletes the update directory. Only after that
 * does startup read startup.properties, add the listed jars, class paths and native library paths
 * to the same loader, and call the configured class's main with the original arguments, so the
 * updated jars are the ones that get loaded. The checked exceptions caught in either phase are
 * printed to standard error, and a failed update does not stop the launch.
 */
package jp.drarelor.updater.startup;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import jp.drarelor.updater.util.FileUtil;

/**
 * スタートアップ。
 */
public class Startup {

	/**
	 * Opened relative to the working directory, not looked up on the class path.
	 */
	public static final String STARTUP_PROPERTIES = "startup.properties";
	/**
	 * Suffix of the per-package lists of directories to delete during an update; UpdateCopyFilter
	 * also keeps files with this suffix from being copied.
	 */
	public static final String FILELIST_SUFFIX = ".uninstall-list";
	
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 0;


    /**
     * The same loader created in main; startup fills it and sets it again as the context loader
     * before loading the main class.
     */
    private AppClassLoader cl;
    private String[] args;
    private String mainClassName;
    private String[] jarPaths;
    private String[] classPaths;
    private String[] libraryPaths;

	/**
	 * エントリーポイント。
	 * @param args 起動引数
	 */
	public static void main(String[] args) {
	    AppClassLoader cl = new AppClassLoader(Startup.class.getClassLoader());
	    Thread.currentThread().setContextClassLoader(cl);
        
        try {
            // Done before update so that the progress dialog uses the system look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            
	        update();
	        
	    } catch (IOException e) {
	        e.printStackTrace(System.err);
        } catch (ClassNotFoundException e) {
            e.printStackTrace(System.err);
        } catch (InstantiationException e) {
            e.printStackTrace(System.err);
        } catch (IllegalAccessException e) {
            e.printStackTrace(System.err);
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace(System.err);
        }

        // Runs even when update or the look-and-feel setup failed, because each exception above is
        // only printed.
        new Startup(args, cl).startup();
	}
	
	protected Startup(String[] args, AppClassLoader cl) {
	    this.args = args;
	    this.cl = cl;
	}

	/**
	 * 本体
	 */
	protected void startup() {
	    try {
	        // Must come first, because initClassLoader reads the path arrays that loadProperties
	        // sets.
	        loadProperties();
            initClassLoader();
            
            Thread.currentThread().setContextClassLoader(cl);
            Class<?> mainClass = cl.loadClass(mainClassName);

            // invoke passes null as the target, as main is expected to be static; exceptions
            // thrown inside the application's main arrive wrapped in InvocationTargetException.
            Method mainMethod = mainClass.getMethod("main", new Class[] {String[].class});
            mainMethod.invoke(null, new Object[] {args});

	    } catch (ClassNotFoundException e) {
	        e.printStackTrace(System.err);
        } catch (SecurityException e) {
            e.printStackTrace(System.err);
        } catch (NoSuchMethodException e) {
            e.printStackTrace(System.err);
        } catch (IllegalArgumentException e) {
            e.printStackTrace(System.err);
        } catch (IllegalAccessException e) {
            e.printStackTrace(System.err);
        } catch (InvocationTargetException e) {
            e.printStackTrace(System.err);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
	}
	
	/**
	 * クラスローダーを初期化する。
	 *
	 */
    public void initClassLoader() {
        if (jarPaths != null) {
            for (String path : jarPaths) {
                // Each Jar-Path entry is a directory searched for .jar files, whereas Class-Path
                // entries are added as they stand.
                List<File> jarFileList = FileUtil.findFiles(new File(path), ".jar");
                
                for (File jarFile : jarFileList) {
                    try {
                        // A bad URL skips only this jar; the remaining jars are still added.
                        cl.addFile(jarFile);
    
                    } catch (MalformedURLException e) {
                        e.printStackTrace(System.err);
                    }
                }
            }
        }
        
        if (classPaths != null) {
            for (String path : classPaths) {
                try {
                    cl.addFile(new File(path));

                } catch (MalformedURLException e) {
                    e.printStackTrace(System.err);
                }
            }
        }
        
        if (libraryPaths != null) {
            // Only the native lookup in findLibrary uses these paths; java.library.path is left
            // unchanged.
            cl.setLibraryPaths(libraryPaths);
        }
    }
	
    /**
     * プロパティロード。
     * @throws IOException 入出力例外
     */
    private void loadProperties() throws IOException {
        Properties properties = new Properties();
        // A missing startup.properties raises FileNotFoundException, which startup catches, so the
        // application is not launched.
        InputStream is = new FileInputStream(STARTUP_PROPERTIES);
        properties.load(is);
        is.close();
        this.mainClassName = properties.getProperty("Main-Class");
        
        // Each of the three path lists is optional; its array stays null when the key is absent.
        String jarPath = properties.getProperty("Jar-Path");
        if (jarPath != null) {
            this.jarPaths = parsePathList(jarPath);
        }
        
        String classPath = properties.getProperty("Class-Path");
        if (classPath != null) {
            this.classPaths = parsePathList(classPath);
        }
        
        String libraryPath = properties.getProperty("Library-Path");
        if (libraryPath != null) {
            this.libraryPaths = parsePathList(libraryPath);
        }
    }
    
    /**
     * パスリスト文字列を解析する。
     */
    private static String[] parsePathList(String pathList) {
        // Splits on single spaces: "lib ext" gives two entries, two spaces in a row produce an
        // empty entry between them, and trailing empty entries are dropped.
        return pathList.split(" ");
    }

	/**
	 * 本体。
	 * @throws IOException 入出力例外
	 */
	private static void update() throws IOException {
		// Both directories are relative to the working directory, so the launcher is expected to
		// start from the install root.
		File installDir = new File("./");
		File updateDir = new File("update");
		
		// Without an update directory there is nothing to apply, and no dialog is shown.
		if (updateDir.exists() && updateDir.isDirectory()) {
			ProgressDialog dialog = new ProgressDialog();
			
			try {
				dialog.setVisible(true);
				dialog.setMessage("インストールの準備中です...");
				// Removal comes before the copy, so directories named in the lists are cleared
				// first and then refilled from the update.
				uninstall(installDir, updateDir);
				copyDir(dialog, updateDir, new File("."));
				
				// 作業フォルダ削除
				dialog.setMessage("作業ファイルを削除中...");
				// Reached only after a successful copy; if copying throws, the update directory
				// remains and the finally block still closes the dialog.
				FileUtil.rmdir(updateDir);
				
			} finally {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}
	}
	
	private static void uninstall(File installDir, File updateDir) throws IOException {
	    List<File> filelists = FileUtil.findFiles(updateDir, FILELIST_SUFFIX);

	    for (File filelistFile : filelists) {
	        uninstallPackage(filelistFile);
	    }
	}
	
	private static void uninstallPackage(File filelistFile) throws IOException {
	    File baseDir = new File("./");
	    String[] lines = readFile(filelistFile);
	    
	    for (String line : lines) {
	        // Each line is resolved against the working directory; lines that do not name an
	        // existing directory are ignored.
	        File dir = new File(baseDir, line);
	        if (dir.isDirectory() && !dir.equals(baseDir)) {
    	        // リストに書かれたパスそのものを検査する
    	        if (checkUninstallPath(new File(line))) {
    	            FileUtil.rmfiles(dir);
    	        }
	        }
	    }
	    
	    // The list is deleted after processing, whether or not any directory was removed.
	    filelistFile.delete();
	}
	
	/**
	 * Accepts only relative paths that stay below the base: lib/plugins passes, while /tmp, ..,
	 * ../x and lib/../../x (which normalizes to ../x) are refused.
	 */
	private static boolean checkUninstallPath(File dir) {
	    if (dir.isAbsolute()) {
	        return false;
	    }
	    
	    // A quick textual test before normalizing; the normalized checks below also catch .. that
	    // is hidden in the middle of the path.
	    if (dir.getPath().startsWith(".." + File.separator)) {
	        return false;
	    }
	    
	    if (dir.getPath().equals("..")) {
	        return false;
	    }
	    
	    Path normalized;
	    try {
	        normalized = dir.toPath().normalize();
	    } catch (InvalidPathException e) {
	        return false;
	    }
	    
	    // getRoot also catches forms that have a root without being absolute, such as \dir on
	    // Windows.
	    if (normalized.isAbsolute() || normalized.getRoot() != null) {
	        return false;
	    }
	    
	    if (normalized.startsWith("..")) {
	        return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Reads the list as UTF-8, one entry per line, with line terminators removed.
	 */
	private static String[] readFile(File file) throws IOException {
	    List<String> lineList = new ArrayList<String>();
	    
        FileInputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader reader = null;

        try {
            is = new FileInputStream(file);
            isReader = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isReader);

            String line = null;
            while ((line = reader.readLine()) != null) {
                lineList.add(line);
            }
            
        } finally {
            // Closing the outermost reader also closes the streams beneath it, so only the
            // outermost one that was created gets closed.
            if (reader != null) {
                reader.close();
                
            } else if (isReader != null) {
                isReader.close();
                
            } else if (is != null) {
                is.close();
            }
        }

        return lineList.toArray(new String[lineList.size()]);
	}

	/**
	 * ディレクトリコピー。
	 * @param dialog ダイアログ
	 * @param src コピー元ディレクトリ
	 * @param dst コピー先ディレクトリ
	 * @throws IOException 入出力例外
	 */
	private static void copyDir(ProgressDialog dialog, File src, File dst) throws IOException {
		// The filter keeps uninstall lists, startup.jar files and .exe files out of the install
		// directory.
		File[] files = src.listFiles(new UpdateCopyFilter());
		
		for (int i = 0; i < files.length; ++i) {
			if (files[i].isDirectory()) {
				File dir = new File(dst, files[i].getName());
				if (!dir.exists()) {
					// Subdirectories are created one level at a time as the recursion reaches
					// them.
					dir.mkdir();
				}
				copyDir(dialog, files[i], dir);
				
			} else {
				File file = new File(dst, files[i].getName());
				if (dialog != null) {
					dialog.setMessage(file.getName() + " コピー中...");
				}
				copyFile(files[i], file);
			}
		}
	}

	/**
	 * ファイルコピー。
	 * @param src コピー元ファイル
	 * @param dst コピー先ファイル
	 * @throws IOException 入出力例外
	 */
	private static void copyFile(File src, File dst) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(src);
			// FileOutputStream truncates an existing file, so installed files are overwritten in
			// place.
			fos = new FileOutputStream(dst);

			byte[] buf = new byte[1024];
			int readSize = 0;

			// read returns -1 at end of stream; any other count, including a short last block, is
			// written as it is.
			while ((readSize = fis.read(buf)) >= 0) {
				fos.write(buf, 0, readSize);
			}

			fos.flush();
		} finally {
			if (fis != null) {
				fis.close();
			}

			if (fos != null) {
				fos.close();
			}
			
			// Gives the installed file the modification time of the file in the update.
			dst.setLastModified(src.lastModified());
		}
	}

	
	/**
	 * 進捗ダイアログ。
	 */
	static class ProgressDialog extends JDialog {
		
		private JLabel messageLabel;
		
		/**
		 * コンストラクタ。
		 */
		public ProgressDialog() {
			// With no owner frame and modeless, setVisible returns at once and update keeps
			// running on the calling thread.
			super((Frame) null, "更新中", false);
			
			initContentPane(getContentPane());
			
			// The user cannot close the window while files are being replaced.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			setResizable(false);
			setSize(300, 80);
			setLocationRelativeTo(null);
		}

		/**
		 * コンテントペイン。
		 * @param container コンテナ
		 */
		protected void initContentPane(Container container) {
			container.setLayout(new GridLayout(1,1, 0, 0));
			
			messageLabel = new JLabel(" ", JLabel.CENTER);
			messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			container.add(messageLabel);
		}

		/**
		 * メッセージ設定。
		 * @param msg メッセージ
		 */
		public void setMessage(String msg) {
			// The text change is posted to the event dispatch thread, because update calls this
			// from the main thread.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					messageLabel.setText(msg);
					repaint();
				}
			});
		}
	}
	
	
	/**
	 * Starts with no URLs and delegates to Startup's own loader first, so classes that loader can
	 * see take precedence over entries added later.
	 */
	private static class AppClassLoader extends URLClassLoader {
	    
	    private String[] libraryPaths;
	    
	    public AppClassLoader(ClassLoader parent) {
	        super(new URL[0], parent);
	        
	        this.libraryPaths = null;
	    }
	    
	    public void addFile(File file) throws MalformedURLException {
	        // addURL is protected in URLClassLoader; this method opens it to initClassLoader.
	        addURL(file.toURI().toURL());
	    }
	    
	    public void setLibraryPaths(String[] libraryPaths) {
	        this.libraryPaths = libraryPaths;
	    }
	    
	    @Override
	    protected String findLibrary(String libname) {
	        if (libraryPaths == null) {
	            return super.findLibrary(libname);
	        }
	        
	        final String libfname = System.mapLibraryName(libname);
	        
	        for (String path : libraryPaths) {
	            List<File> libraryList
	                = FileUtil.findFiles(new File(path), new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().equals(libfname);
                        }});

	            if (!libraryList.isEmpty()) {
	                // The first hit wins, both across directories and within one search result.
	                return libraryList.get(0).getAbsolutePath();
	            }
	        }
	        
	        return super.findLibrary(libname);
	    }
	}
}
