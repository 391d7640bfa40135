/*
 * Collects package descriptors into one table keyed by their package.id value, which callers query
 * by id or read as a whole. Descriptors come from package.properties resources on the context
 * class loader, from that entry inside jar files under a directory, or from files with that name
 * under a directory. Every finder passes through loadPackageProperties, which also records where
 * each descriptor came from. getInstance builds one shared table from the class path, on its first
 * call only.
 */
package jp.drarelor.updater;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jp.drarelor.updater.util.FileUtil;

/**
 * パッケージ設定。
 */
public class PackageConfiguration {
    
    public static final String PACKAGE_PROPERTIES_NAME = "package.properties";
    
    /**
     * Filled lazily by getInstance and never reset in this class, so descriptors added to the
     * class path after the first call are not picked up.
     */
    private static PackageConfiguration instance = null;
    
    /**
     * Maps each package.id to its descriptor; adding an id that is already present replaces the
     * earlier entry.
     */
    private Map<String, Properties> packageTable;
    
    /**
     * コンストラクタ。
     */
    public PackageConfiguration() {
        this.packageTable = new HashMap<String, Properties>();
    }
    
    /**
     * パッケージの設定を追加する。
     */
    public void addPackageProperties(Collection<Properties> propertiesCollection) {
        for (Properties properties : propertiesCollection) {
            addPackageProperties(properties);
        }
    }
    
    /**
     * パッケージの設定を追加する。
     */
    public void addPackageProperties(Properties properties) {
        // Descriptors without package.id are skipped, so they never appear in lookups or in the
        // returned collection.
        String id = properties.getProperty("package.id");
        if (id != null) {
            packageTable.put(id, properties);
        }
    }
    
    /**
     * 指定されたパッケージIDを持つパッケージが存在するとき true を返す。
     */
    public boolean existsPackage(String id) {
        return packageTable.containsKey(id);
    }
    
    /**
     * 指定されたパッケージIDに関するプロパティを返す。
     */
    public Properties getPackageProperties(String id) {
        return packageTable.get(id);
    }
    
    /**
     * パッケージの設定情報を変更不能なコレクションとして返す。
     */
    public Collection<Properties> getPackagePropertiesCollection() {
        // A read-only view over the live table, so it reflects later additions; the Properties
        // objects in it are the stored ones and can still be changed.
        return Collections.unmodifiableCollection(packageTable.values());
    }

    /**
     * インスタンスを返す。
     * @return インスタンス
     */
    public static synchronized PackageConfiguration getInstance() throws IOException {
        // Synchronized so that two threads cannot both see null and build separate instances.
        if (instance == null) {
            instance = new PackageConfiguration();
            List<Properties> propertiesList = findPackagePropertiesFromClassPath();
            instance.addPackageProperties(propertiesList);
        }
        return instance;
    }
    
    /**
     * クラスパス上で package.properties ファイルを検索し、
     * パッケージ設定Propertiesのリストとして返す。
     */
    public static List<Properties> findPackagePropertiesFromClassPath() throws IOException {
        List<Properties> propertiesList = new ArrayList<Properties>();
        // The result depends on which loader the caller has installed as the thread's context
        // loader.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        
        // getResources returns every copy of the resource across class path entries, so several
        // jars can each contribute a descriptor.
        Enumeration<URL> urlEnum = cl.getResources(PACKAGE_PROPERTIES_NAME);
        while (urlEnum.hasMoreElements()) {
            URL url = urlEnum.nextElement();
            Properties properties = loadPackageProperties(url);
            propertiesList.add(properties);
        }
        
        return propertiesList;
    }
    
    /**
     * インストール可能jarファイルから package.properties ファイルを検索し、
     * パッケージ設定Propertiesのリストとして返す。
     */
    public static List<Properties> findPackagePropertiesFromJarFiles(File dir) throws IOException {
        List<File> jarFileList = FileUtil.findFiles(dir, ".jar");
        List<Properties> propertiesList = new ArrayList<Properties>();

        for (File file : jarFileList) {
            JarFile jarFile = new JarFile(file);
            try {
                JarEntry entry = jarFile.getJarEntry(PACKAGE_PROPERTIES_NAME);
                if (entry != null) {
                    // loadPackageProperties closes this stream, which happens before the finally
                    // block closes the jar.
                    InputStream is = jarFile.getInputStream(entry);
                    // Builds a URL such as jar:file:/opt/app/x.jar!/package.properties, so the
                    // recorded url and baseUrl point inside the jar.
                    URL url = new URL("jar:" + file.toURI().toURL() + "!/"
                            + PACKAGE_PROPERTIES_NAME);
                    Properties properties = loadPackageProperties(url, is);
                    propertiesList.add(properties);
                }
            } finally {
                jarFile.close();
            }
        }
        
        return propertiesList;
    }
    
    /**
     * インストールディレクトリからPropertiesファイルを検索し、
     * パッケージ設定Propertiesのリストとして返す。
     */
    public static List<Properties> findPackagePropertiesFromFiles(File dir) throws IOException {
        List<File> propertiesFileList = FileUtil.findFiles(dir, new FileFilter() {
            public boolean accept(File pathname) {
                return (pathname.getName().equals(PACKAGE_PROPERTIES_NAME))
                    ? true : false;
            }
        });
        List<Properties> propertiesList = new ArrayList<Properties>();
        
        for (File file : propertiesFileList)  {
            URL url = file.toURI().toURL();
            Properties properties = loadPackageProperties(url);
            propertiesList.add(properties);
        }
        
        return propertiesList;
    }

    /**
     * パッケージ設定Propertiesを読み込む。
     */
    public static Properties loadPackageProperties(URL url) throws IOException {
        // The overload below closes this stream once it has read it.
        InputStream is = url.openStream();
        return loadPackageProperties(url, is);
    }
    
    /**
     * パッケージ設定Propertiesを読み込む。
     */
    public static Properties loadPackageProperties(URL url, InputStream is) throws IOException {
        Properties properties = new Properties();
        
        // The stream is closed even when load fails, so callers must not reuse it.
        try {
            properties.load(is);
            String propertiesURL = url.toString();
            // Set after load, so these values overwrite any url or baseUrl keys written in the
            // file itself.
            properties.setProperty("url", propertiesURL);
            
            // Example: for jar:file:/a/b.jar!/package.properties the last slash is the one after
            // the bang, giving baseUrl jar:file:/a/b.jar!/. A URL that already ends in a slash is
            // kept whole, and one with no slash gets no baseUrl.
            int slashIndex = propertiesURL.lastIndexOf('/');
            if (slashIndex >= 0) {
                String baseURL = propertiesURL;
                if (slashIndex < propertiesURL.length() - 1) {
                    baseURL = propertiesURL.substring(0, slashIndex + 1);
                }
                properties.setProperty("baseUrl", baseURL);
            }
            
            return properties;
        } finally {
            is.close();
        }
    }
    
    /**
     * メインメソッド。
     */
    public static void main(String[] args) throws IOException {
        PackageConfiguration configuration;
        // With no argument the configuration stays empty and nothing is printed; with one,
        // descriptors are read from jar files under that directory.
        if (args.length == 0) {
            configuration = new PackageConfiguration();
        } else {
            configuration = new PackageConfiguration();
            configuration.addPackageProperties(findPackagePropertiesFromJarFiles(new File(args[0])));
        }
        
        Collection<Properties> propertiesCollection = configuration.getPackagePropertiesCollection();
        for (Properties properties : propertiesCollection) {
            System.out.println("---");
            System.out.println(properties.getProperty("url"));
            System.out.println(properties.getProperty("baseUrl"));
            System.out.println(properties.getProperty("package.id"));
        }
    }
}
