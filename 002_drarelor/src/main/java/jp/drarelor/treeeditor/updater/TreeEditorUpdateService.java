/*
 * Adapts the generic update service to this application: it builds update-site descriptors from
 * UpdaterProperties (one fixed main site followed by user-managed sub sites), lists installed
 * packages from PackageConfig, and records package removal and disabling as files under the
 * application and update directories. Site edits go to the properties, are saved, and then trigger
 * the notify methods, whose overrides also refresh the fetcher. Package status objects are cached
 * per package ID in packageMap. Disabled flags are cached in disableMap, read lazily from a marker
 * file, and dropped by setPackageDisabled so the next read goes back to the file.
 */
package jp.drarelor.treeeditor.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import jp.drarelor.treeeditor.ApplicationManager;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.UpdateSiteDesc;
import jp.drarelor.treeeditor.UpdaterProperties;
import jp.drarelor.updater.AbstractUpdateService;
import jp.drarelor.updater.PackageConfig;
import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.site.UpdateSiteDescriptor;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

public class TreeEditorUpdateService extends AbstractUpdateService
{

  /**
   * Package ID that PackageStatusImpl never reports as removable or as disabled.
   */
  private static final String UPDATER_APP = "jp.drarelor.beitel.plugin.updater";

  private UpdaterProperties props;
  private File appDir;
  private File updateDir;
  /**
   * Per-package disabled flags keyed by ID, filled lazily by PackageStatusImpl.isDisabled;
   * setPackageDisabled removes an entry so it is read again from disk.
   */
  private HashMap<String, Boolean> disableMap;
  /**
   * One status object per package ID; the first one created for an ID is kept, so properties
   * passed later for the same ID are not applied.
   */
  private HashMap<String, PackageStatusImpl> packageMap;

  
  public TreeEditorUpdateService(UpdaterProperties props, File appDir, File updateDir)
         throws VersionFormatException, IOException {

    // Any null argument is rejected; both caches start empty, so the first lookups go to the
    // config and the file system.
    if ((props == null) || (appDir == null) || (updateDir == null)) {
      throw new IllegalArgumentException();
    }

    this.props = props;
    this.appDir = appDir;
    this.updateDir = updateDir;
    this.disableMap = new HashMap<String, Boolean>();
    this.packageMap = new HashMap<String, PackageStatusImpl>();

  }
  

  /**
   * The main site comes first, then the sub sites in the order the properties return them; a
   * malformed stored URL turns into a RuntimeException, so one bad sub site makes the whole call
   * fail.
   */
  public UpdateSiteDescriptor[] getUpdateSiteDescriptors() {

    ArrayList<UpdateSiteDescriptor> sites = new ArrayList<UpdateSiteDescriptor>();
    String mainUpdateSite = this.props.getMainUpdateSite();

    if (mainUpdateSite == null) {
      // Used only when no main site is configured.
      mainUpdateSite = "http://updates.example/binaries/update-site.xml";
    }

    // メインのUpdate Site
    try {
      sites.add(new MainUpdateSite(mainUpdateSite));
      
      // サブのUpdate Site
      UpdateSiteDesc[] subUrls = this.props.getSubUpdateSites();
      for (int i = 0; i < subUrls.length; i++) {
        UpdateSiteDesc subUrl = subUrls[i];
        sites.add(new SubUpdateSite(subUrl));
      }

    } catch (IOException ex) {
      
      throw new RuntimeException(ex);

    }

    return(sites.toArray(new UpdateSiteDescriptor[0]));

  }


  /**
   * Builds a status for each properties set in PackageConfig; createPackageStatus hands back the
   * cached object for an ID it has already seen, and a VersionFormatException is rethrown
   * unchecked.
   */
  public PackageStatus[] getPackages() {

    ArrayList<PackageStatus> statusList = new ArrayList<PackageStatus>();

    try {

      Collection<Properties> packageConfs = 
        PackageConfig.getInstance().getPackagePropertiesCollection();

      for (Properties packageConf: packageConfs) {

        statusList.add(this.createPackageStatus(new PackageProperties(packageConf)));

      }

      return(statusList.toArray(new PackageStatus[0]));

    } catch (VersionFormatException ex) {

      throw new RuntimeException(ex);

    }

  }


  /**
   * Linear scan over getPackages; returns the first status whose ID equals id, or null when none
   * does.
   */
  public PackageStatus getPackageById(String id)
         throws VersionFormatException, IOException {

    if (id == null) {
      throw new IllegalArgumentException();
    }

    PackageStatus[] status = this.getPackages();
    for (int i = 0; i < status.length; i++) {

      PackageStatus ps = status[i];
      if (ps.getId().equals(id)) {
        return(ps);
      }

    }

    return(null);

  }

  
  /**
   * The order is record, persist, then notify; if save throws, listeners are not told, although
   * the in-memory properties already hold the new site.
   */
  public void addUpdateSite(URL url) throws IOException {

    if (url == null) {
      throw new IllegalArgumentException();
    }

    this.props.addSubUpdateSite(url);
    this.props.save();
    this.notifyUpdateSiteAdded(url);

  }
  

  /**
   * Same record, persist, notify order as addUpdateSite, here removing a sub site.
   */
  public void removeUpdateSite(URL url) throws IOException {

    if (url == null) {
      throw new IllegalArgumentException();
    }

    this.props.removeSubUpdateSite(url);
    this.props.save();
    this.notifyUpdateSiteRemoved(url);

  }


  /**
   * Stores the disabled flag against the URL, persists it, then notifies, which also refreshes the
   * fetcher.
   */
  public void setUpdateSiteDisabled(URL url, boolean disable)
              throws IOException {

    if (url == null) {
      throw new IllegalArgumentException();
    }

    this.props.setDisabled(url, disable);
    this.props.save();
    this.notifyUpdateSiteChanged(url);

  }


  /**
   * Nothing is deleted here: the paths to remove are written one per line to "<id>.uninstall-list"
   * in the update directory, namely appDir/<id> and, when clearSettings is set, the package's
   * local settings directory; for id "a.b" the first line is the path of appDir/a.b.
   */
  public void removePackage(String id, boolean clearSettings) throws IOException {

    if (id == null) {
      throw new IllegalArgumentException();
    }

    File targetDir = new File(this.appDir, id);
    ArrayList<String> paths = new ArrayList<String>();
    paths.add(targetDir.getPath());

    if (clearSettings) {

      File settingsDir = new File(this.appDir, ApplicationManager.getLocalDirectoryName(id));
      paths.add(settingsDir.getPath());

    }

    // アンインストール登録
    OutputStream out = null;
    try {
  
      File uninstallFile = new File(this.updateDir, id + ".uninstall-list");
      // Creates the update directory if it does not exist yet, so opening the list file does not
      // fail for that reason.
      uninstallFile.getParentFile().mkdirs();
      // FileOutputStream truncates, so an earlier list for the same id is replaced.
      out = new FileOutputStream(uninstallFile);
      PrintStream pout = new PrintStream(out);

      // アンインストール・・リストの出力
      for (int i = 0; i < paths.size(); i++) {
        pout.println(paths.get(i));
      }
      pout.flush();

    } finally {

      // Runs even when writing fails; in that case the exception skips notifyPackageRemoved.
      TreeNodeDataManager.close(out);
      out = null;

    }

    // パッケージ削除を通知
    this.notifyPackageRemoved(id);

  }

  
  /**
   * Disabled state is kept as the presence of a marker file: it is created to disable and deleted
   * to enable.
   */
  public void setPackageDisabled(String id, boolean disable) throws IOException {

    if (id == null) {
      throw new IllegalArgumentException();
    }

    File df = this.getDisableFile(id);

    if (disable) {

      df.getParentFile().mkdirs();
      df.createNewFile();

    } else {

      df.delete();

    }

    // Clears the cached flag so the next isDisabled reads the new file state.
    this.disableMap.remove(id);
    this.notifyPackageChanged(id);

  }

  
  /**
   * Same as getUpdateSiteDescriptors without the main site.
   */
  public UpdateSiteDescriptor[] getSubUpdateSiteDescriptors() {

    ArrayList<UpdateSiteDescriptor> sites = new ArrayList<UpdateSiteDescriptor>();

    try {
      
      // サブのUpdate Site
      UpdateSiteDesc[] subUrls = this.props.getSubUpdateSites();
      for (int i = 0; i < subUrls.length; i++) {
        UpdateSiteDesc subUrl = subUrls[i];
        sites.add(new SubUpdateSite(subUrl));
      }

    } catch (IOException ex) {
      
      throw new RuntimeException(ex);

    }

    return(sites.toArray(new UpdateSiteDescriptor[0]));

  }
  
  
  /**
   * Returns the cached status for the package ID if there is one, otherwise creates and caches a
   * new status.
   */
  protected PackageStatus createPackageStatus(PackageProperties packageProperties) {

    if (this.props == null) {
      throw new IllegalArgumentException();
    }

    PackageStatus ps = null;
    if (this.packageMap.containsKey(packageProperties.getPackageID())) {

      ps = this.packageMap.get(packageProperties.getPackageID());

    } else {

      PackageStatusImpl psImpl = new PackageStatusImpl(packageProperties);
      this.packageMap.put(packageProperties.getPackageID(), psImpl);

      ps = psImpl;

    }

    return(ps);
    
  }


  
  /**
   * Each site-change override calls the base notification and then refreshFetcher, so the fetcher
   * works from the current site list.
   */
  @Override
  protected void notifyUpdateSiteAdded(URL url) {

    super.notifyUpdateSiteAdded(url);
    this.refreshFetcher();

  }

  @Override
  protected void notifyUpdateSiteRemoved(URL url) {

    super.notifyUpdateSiteRemoved(url);
    this.refreshFetcher();

  }

  @Override
  protected void notifyUpdateSiteChanged(URL url) {

    super.notifyUpdateSiteChanged(url);
    this.refreshFetcher();

  }

  
  /**
   * Marker path is appDir/<local directory name of id>/disable.properties, inside the same
   * settings directory that removePackage lists when clearSettings is set.
   */
  private File getDisableFile(String id) {

    if (id == null) {
      throw new IllegalArgumentException();
    }

    String name = ApplicationManager.getLocalDirectoryName(id);
    File localDir = new File(this.appDir, name);

    return(new File(localDir, "disable.properties"));

  }


  /**
   * Descriptor of the main site; it can never be removed or disabled.
   */
  private class MainUpdateSite implements UpdateSiteDescriptor {

    private URL url;

    public MainUpdateSite(String url) throws MalformedURLException {

      if (url == null) {
        throw new IllegalArgumentException();
      }

      // A malformed string throws MalformedURLException, an IOException caught by the callers.
      this.url = new URL(url);
    
    }

    public URL getURL() {
      return(this.url);
    }

    public boolean isRemovable() {
      return(false);
    }

    public boolean isDisabled() {
      return(false);
    }

    public boolean canDisable() {
      return(false);
    }

  }


  /**
   * Snapshot of a stored sub site: the disabled flag is copied at construction, so later changes
   * need newly built descriptors.
   */
  private class SubUpdateSite implements UpdateSiteDescriptor {

    private URL url;
    private boolean disabled;

    public SubUpdateSite(UpdateSiteDesc desc) throws MalformedURLException {

      if (desc == null) {
        throw new IllegalArgumentException();
      }

      this.url = new URL(desc.getURL());
      this.disabled = desc.isDisabled();

    }

    public URL getURL() {
      return(this.url);
    }

    public boolean isRemovable() {
      return(true);
    }

    public boolean isDisabled() {
      return(this.disabled);
    }

    public boolean canDisable() {
      return(true);
    }

  }


  /**
   * Status view over one package's properties; name, ID and version are read straight from them.
   */
  private class PackageStatusImpl implements PackageStatus {

    private PackageProperties props;

    public PackageStatusImpl(PackageProperties props) {

      if (props == null) {
        throw new IllegalArgumentException();
      }

      this.props = props;

    }

    public PackageProperties getProperties() {
      return(this.props);
    }

    /**
     * Packages that UpdateServiceConfig marks as main, and the updater package, cannot be removed.
     */
    public boolean isRemovable() {

      if (UpdateServiceConfig.getInstance().isMainPackage(this.getId())) {
        return(false);
      }

      if (this.getId().equals(UPDATER_APP)) {
        return(false);
      }

      return(true);

    }

    public String getName() {
      return(this.props.getPackageName());
    }

    public String getId() {
      return(this.props.getPackageID());
    }

    public Version getVersion() {
      return(this.props.getVersion());
    }

    /**
     * The updater package always reports enabled; otherwise the cached flag is used, or the marker
     * file is checked and the result cached in the outer service's map.
     */
    public boolean isDisabled() {

      if (this.getId().equals(UPDATER_APP)) {
        return(false);        
      }

      String id = this.getId();
      if (disableMap.containsKey(id)) {
        return(disableMap.get(id));
      }

      File df = getDisableFile(id);
      if (df.exists()) {
        disableMap.put(id, new Boolean(true));
        return(true);
      } else {
        disableMap.put(id, new Boolean(false));
        return(false);
      }

    }

  }

}
