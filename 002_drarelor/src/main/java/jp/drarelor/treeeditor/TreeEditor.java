/*
 * Boots the editor and manages its windows. It first loads an update-service loader from the jars
 * in the lib directory through a child class loader, sets up the update and package configuration,
 * and runs any pending zip expansion behind a progress dialog. Each frame gets its own Guice
 * injector built from TreeEditorModule, is added to a shared static list of active frames, and
 * gets JS startup listeners before it is notified of its creation. Each command-line path opens in
 * a new frame; if none opens, the first frame is started empty, otherwise it is closed. exit
 * removes frames from the shared list and ends the process when the list becomes empty.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.appletk.ApplicationRegistry;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.action.DefaultApplicationHandler;
import jp.drarelor.treeeditor.action.LoadTask;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.js.ExtJSStartup;
import jp.drarelor.treeeditor.js.JSStartup;
import jp.drarelor.updater.DirectoryConfiguration;
import jp.drarelor.updater.PackageConfig;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.util.FileUtil;

/**
 * 
 * Main class of Tree Editor
 * 
 */
public class TreeEditor
{
	/**
	 * Default update site URL. 
	 */
	public static final String DEFAULT_UPDATE_SITE_URL =
		"http://updates.example/binaries/update-site.xml";
	/**
	 * Registered with UpdateServiceConfig as the main package id during startup.
	 */
	public static final String MAIN_PACKAGE_ID =
		"jp.drarelor.beitel";
	
	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	private static final File UPDATER_PROPS =
		new File("updater.properties");
	/**
	 * The jars here go into the child class loader, and this directory is also searched for native
	 * libraries.
	 */
	private static final File LIB_DIR =
		new File("lib");
	private static final String UPDATE_SERVICE_LOADER_CLASSNAME =
		"jp.drarelor.treeeditor.updater.UpdateServiceLoaderImpl";
	/**
	 * Used as the plugins path, as the source of package properties, and as the directory given to
	 * the update service and ApplicationManager.
	 */
	private static final File APP_DIR =
		new File("apps");
	private static final File UPDATE_DIR =
		new File("update");
	/**
	 * Handed to DirectoryConfiguration as the main package paths.
	 */
	private static final String[] MAIN_PACKAGES =
		new String[] {
			"lib",
			"core",
			"conf",
	};
	/**
	 * Created lazily by getActiveFrames; createNewFrame adds every frame it makes, and exit
	 * removes them.
	 */
	private static ArrayList<TreeEditorFrame> activeFrames =
		null;
	
	/**
	 * Starts Tree Editor.
	 * 
	 * @param args Files to open.
	 */
	public static void main(
			String[] args)
	{
		try
		{
			// Set before any window exists, so exceptions on the AWT event thread are routed to
			// the named handler class.
			System.setProperty(
					"sun.awt.exception.handler",
					UncaughtExceptionHandler.class.getName());
			// Must come before the update service is created, because that service is obtained
			// from this loader further down.
			UpdateServiceLoader updateServiceLoader = 
				loadUpdateServiceLoader();
			UpdaterProperties props =
				new UpdaterProperties(UPDATER_PROPS);
			UpdateServiceConfig.getInstance().setMainPackageId(MAIN_PACKAGE_ID);
			DirectoryConfiguration.getInstance().setMainPackagePaths(MAIN_PACKAGES);
			// When the properties give no site, the built-in default URL is used.
			String mainUpdateSite = props.getMainUpdateSite();
			if (mainUpdateSite == null)
			{
				mainUpdateSite = DEFAULT_UPDATE_SITE_URL;
			}
			// A malformed site string throws here and is reported by the outer catch.
			URL url =
				new URL(mainUpdateSite);
			UpdateServiceConfig.getInstance().setMainUpdateSiteURL(url);
			DirectoryConfiguration.getInstance().setPluginsPath(APP_DIR.getPath());
			PackageConfig.getInstance().addPackageProperties(
					PackageConfig.findPackagePropertiesFromFiles(APP_DIR));
			UpdateService updateService =
				updateServiceLoader.getUpdateService(props, APP_DIR, UPDATE_DIR);
			// A null task means there is nothing to expand; otherwise it runs in a progress dialog
			// that has no owner window.
			Task expandZipTask =
				(new ApplicationManager(updateService, APP_DIR)).getExpandZipFilesTask();
			if (expandZipTask != null)
			{
				ProgressDialog dlg =
					new ProgressDialog((Dialog)null);
				dlg.start(expandZipTask);
			}
			boolean opened =
				false;
			// Created even when paths are given, because it owns the font warm-up and is the frame
			// passed to the first update check.
			TreeEditorFrame frame =
				createNewFrame(updateServiceLoader, updateService);
			initFonts(frame);
			// Each argument gets its own frame; the first update check starts only once, on the
			// first successful open.
			for (int i = 0; i < args.length; i++)
			{
				String path =
					args[i];
				if (startFrame(updateServiceLoader, updateService, path))
				{
					if (opened == false)
					{
						updateServiceLoader.startFirstCheck(frame);
					}
					opened =
						true;
				}
			}
			// No path opened, so the initial frame is started empty with the default initializer;
			// otherwise the unused initial frame is closed.
			if (opened == false)
			{
				final TreeEditorFrame startingFrame =
					frame;
				// shown and laid out on the event dispatch thread only (off it, layout and the editors' documents deadlock)
				frame.getContext().getDispatcher().invoke(new Runnable() {
					public void run() {
						try {
							startingFrame.start(
									null,
									null,
									null,
									new DefaultFrameInitializer(),
									null);
						} catch (InterruptedException e) {
							// Runnable cannot throw checked exceptions, so the interruption is
							// wrapped.
							throw new RuntimeException(e);
						}
					}
				}, false);
				updateServiceLoader.startFirstCheck(frame);
			}
			else
			{
				frame.close(false);
			}
			// Registered only after the startup frames are in place.
			ApplicationRegistry.getDefault().register(new DefaultApplicationHandler());
		}
		catch (Throwable e)
		{
			// Any failure during startup, errors included, is shown in a dialog instead of ending
			// silently.
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}
	
	/**
	 * Creates new Tree Editor frame.
	 * @param updateServiceLoader Update service loader.
	 * @param updateService Update service.
	 * @return New frame.
	 */
	public static synchronized TreeEditorFrame createNewFrame(
			UpdateServiceLoader updateServiceLoader,
			UpdateService updateService)
	{
		// Both are required because they are bound into the frame's injector.
		if ((updateServiceLoader == null)
				|| (updateService == null))
		{
			throw new IllegalArgumentException();
		}
		final UpdateService finalUpdateService =
			updateService;
		final UpdateServiceLoader finalUpdateServiceLoader =
			updateServiceLoader;
		// A new injector per call; the module builds its instances in configure, so each frame
		// gets its own context and component maker.
		Injector injector =
			Guice.createInjector(
					new Module[] {
						new TreeEditorModule(finalUpdateServiceLoader, finalUpdateService),
					});
		TreeEditorContext context =
			injector.getInstance(TreeEditorContext.class);
		// The context's component maker receives this frame's injector.
		context.getComponentMaker().setInjector(injector);
		TreeEditorFrame frame =
			injector.getInstance(TreeEditorFrame.class);
		// Added before the listeners are attached and notified, so the frame is already in the
		// active list during notifyFrameCreated.
		getActiveFrames().add(frame);
		ApplicationManager appManager =
			new ApplicationManager(updateService, APP_DIR);
		// App startups are added as listeners before ExtJSStartup, so they are registered first.
		JSStartup[] startups =
			appManager.prepareApps(frame);
		for (int i = 0; i < startups.length; i++)
		{
			frame.addTreeEditorFrameListener(startups[i]);
		}
		frame.addTreeEditorFrameListener(
				new ExtJSStartup(frame));
		try
		{
			// Runs only after every listener is attached, so all of them receive the creation
			// event.
			frame.notifyFrameCreated();
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		
		return frame;
	}
	
	/**
	 * Removes the frame from the active frames and exits when none is left.
	 * @param source Closed frame.
	 */
	public static synchronized void exit(
			TreeEditorFrame source)
	{
		if (source == null)
		{
			throw new IllegalArgumentException();
		}
		ArrayList<TreeEditorFrame> frames =
			getActiveFrames();
		frames.remove(source);
		// Ends the process with status 0 once the last frame is removed; for example, with two
		// frames open, closing one leaves one and does not exit.
		if (frames.size() == 0)
		{
			System.exit(0);
		}
	}
	
	/**
	 * Checks specified location have been opened.
	 * @param currentFrame Current frame.
	 * @param path Location of model.
	 * @return true if the model is opened
	 */
	public static boolean isOpened(
			TreeEditorFrame currentFrame,
			ModelLocation path)
		throws IOException
	{
		if (path == null)
		{
			throw new IllegalArgumentException();
		}
		// True exactly when some frame other than currentFrame holds the location.
		TreeEditorFrame frame =
			getOpenedFrame(currentFrame, path);
		if (frame != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns the frame, other than the current one, that has opened the location.
	 * @param currentFrame Current frame.
	 * @param path Location of model.
	 * @return Frame that has opened the location, or null
	 * @throws IOException
	 */
	public static synchronized TreeEditorFrame getOpenedFrame(
			TreeEditorFrame currentFrame,
			ModelLocation path)
		throws IOException
	{
		if (path == null)
		{
			throw new IllegalArgumentException();
		}
		ArrayList<TreeEditorFrame> frames =
			getActiveFrames();
		for (int i = 0; i < frames.size(); i++)
		{
			TreeEditorFrame frame =
				frames.get(i);
			// The caller's own frame is skipped; a null currentFrame skips none.
			if (frame == currentFrame)
			{
				continue;
			}
			String currentPath =
				frame.getCurrentFilename();
			// Frames with no current file cannot match.
			if (currentPath == null)
			{
				continue;
			}
			// The path is turned into a location by that frame's model type manager and compared
			// with equals; the first match wins.
			ModelLocation file =
				frame.getContext().getModelTypeManager().getLocation(currentPath);
			if (file.equals(path))
			{
				return frame;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns currently active frames. 
	 * @return Currently active frames.
	 */
	public static ArrayList<TreeEditorFrame> getActiveFrames()
	{
		// Lazy creation on first access.
		if (activeFrames == null)
		{
			activeFrames =
				new ArrayList<TreeEditorFrame>();
		}
		
		return activeFrames;
	}
	
	private static boolean startFrame(
			UpdateServiceLoader updateServiceLoader,
			UpdateService updateService,
			String path)
	{
		if ((updateServiceLoader == null)
				|| (updateService == null)
				|| (path == null))
		{
			throw new IllegalArgumentException();
		}
		try
		{
			// Canonicalizing lets the same file given in different spellings resolve to one path;
			// a failure shows a dialog and opens nothing.
			File f =
				new File(path);
			path =
				f.getCanonicalPath();
		}
		catch (IOException e)
		{
			new ExceptionDialog(e).show();
			return false;
		}
		TreeEditorFrame frame =
			createNewFrame(updateServiceLoader, updateService);
		// Each path loads into a fresh frame through a start-frame load task, with the progress
		// dialog owned by that frame.
		LoadTask task =
			new LoadTask(LoadTask.MODE_START_FRAME, frame, path, null);
		ProgressDialog dlg =
			new ProgressDialog(frame);
		dlg.start(task);
		boolean opened =
			task.isOpened();
		// A frame whose load did not open a model is closed rather than left on screen.
		if (opened == false)
		{
			frame.close(false);
		}

		return opened;
	}
	
	private static UpdateServiceLoader loadUpdateServiceLoader()
		throws	IOException, IllegalAccessException,
			InstantiationException, ClassNotFoundException
	{
		// The parent is TreeEditor's own loader, and URLClassLoader asks its parent first, so the
		// UpdateServiceLoader type is shared and the cast succeeds.
		AppClassLoader cl =
			getAppClassLoader(LIB_DIR);
		// Needs an accessible no-argument constructor on the named class.
		return (UpdateServiceLoader)(cl.loadClass(UPDATE_SERVICE_LOADER_CLASSNAME).newInstance());
	}
	
	private static AppClassLoader getAppClassLoader(
			File appDir)
		throws IOException
	{
		if (appDir == null)
		{
			throw new IllegalArgumentException();
		}
		// Every jar found under the directory is added to the loader's search path.
		List<File> jarFileList =
			FileUtil.findFiles(appDir, ".jar");
		AppClassLoader cl =
			new AppClassLoader(TreeEditor.class.getClassLoader());
		for (File jarFile : jarFileList)
		{
			cl.addFile(jarFile);
		}
		// The same directory is also used to look up native libraries.
		cl.setLibraryPaths(
				new File[] { appDir });
		
		return cl;
	}
	
	private static void initFonts(
			Container owner)
	{
		if (owner == null)
		{
			throw new IllegalArgumentException();
		}
		final String[] fontNames =
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		final long beginTime =
			System.currentTimeMillis();
		try
		{
			for (String fontName : fontNames)
			{
				Font font =
					new Font(fontName, Font.PLAIN, 12);
				// canDisplayUpTo returns -1 when the font can render its whole name; only such
				// fonts have their metrics fetched, which forces them to load.
				if (font.canDisplayUpTo(fontName) < 0)
				{
					owner.getFontMetrics(font);
				}
			}
		}
		finally
		{
			// Timing is printed in finally, so it is reported even if font loading throws.
			final long dur =
				System.currentTimeMillis() - beginTime;
			System.out.println(new StringBuilder("Fonts: initialized: ").append(dur).append(" msec.").toString());
		}
	}
	
	/**
	 * A URLClassLoader that starts with no URLs, gets jars through addFile, and looks for native
	 * libraries in chosen directories first.
	 */
	private static class AppClassLoader extends URLClassLoader
	{
		private File[] libraryPaths =
			null;
		
		public AppClassLoader(
				ClassLoader parent)
		{
			super(new URL[0], parent);
		}
		
		public void addFile(
				File file)
			throws MalformedURLException
		{
			addURL(file.toURI().toURL());
		}
		
		public void setLibraryPaths(File[] libraryPaths)
		{
			this.libraryPaths = libraryPaths;
		}
		
		@Override
		protected String findLibrary(
				final String libname)
		{
			// With no directories set, lookup falls back to the default behaviour.
			if (this.libraryPaths == null)
			{
				return super.findLibrary(libname);
			}
			
			// Maps the bare name to the platform file name, for example "foo" becomes "libfoo.so"
			// on Linux or "foo.dll" on Windows.
			final String libFileName =
				System.mapLibraryName(libname);
			for (File dir : this.libraryPaths)
			{
				List<File> libraryList =
					FileUtil.findFiles(dir, new FileFilter()
						{
							public boolean accept(File pathname)
							{
								return (pathname.getName().equals(libFileName));
							}
						});
				// Each directory is tried in order, and the first file found is returned by
				// absolute path; if none matches, the default lookup is used.
				if (!libraryList.isEmpty())
				{
					return libraryList.get(0).getAbsolutePath();
				}
			}
			
			return super.findLibrary(libname);
		}
	}
}
