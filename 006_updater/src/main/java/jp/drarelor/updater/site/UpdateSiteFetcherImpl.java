/*
 * Downloads update-site XML documents and package archives, using a lazily built Apache HttpClient
 * for http and https URLs and plain URL streams for any other scheme. fetch copies the registered
 * site list, opens each site in turn through openStream, and hands the stream to an
 * XMLDeserializer. The nested deserializers then walk the update-site, package, package-def and
 * description elements and add accepted entries to one shared UpdateSiteImpl. The shared client
 * reads proxy host, port and credentials from NetworkConfig on every request, so proxy changes
 * take effect without rebuilding it. release shuts down the client's connection manager, so it
 * belongs after the last download.
 */
package jp.drarelor.updater.site;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import jp.drarelor.common.xml.ElementDeserializer;
import jp.drarelor.common.xml.TextElementDeserializer;
import jp.drarelor.common.xml.XMLDeserializer;
import jp.drarelor.updater.NetworkConfig;
import jp.drarelor.updater.ProxyCredential;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UpdateSiteFetcherImpl implements UpdateSiteFetcher {
    public static final String ROOT_ELEMENT = "update-site";
    public static final String PACKAGE_ENTRY_ELEMENT = "package";
    public static final String DESCRIPTION_ELEMENT = "description";
    public static final String PACKAGE_DEF_ENTRY_ELEMENT = "package-def";

    /**
     * Registered site URLs, guarded by synchronizing on the list itself; fetch works on a copy, so
     * no lock is held during network I/O.
     */
    private List<URL> siteUrlList = new ArrayList<URL>();

    /**
     * Created on first use by getHttpClient and shared by every later download; release shuts down
     * its connection manager but leaves this field set.
     */
    private HttpClient httpClient = null;

    /**
     * Update Siteのソースを追加する
     */
    public void addSite(URL url) {
        synchronized(siteUrlList) {
            siteUrlList.add(url);
        }
    }

    /**
     * 現在受理している<code>HttpClient</code>を取得する．
     *  <code>HttpClient</code>が無い場合は，新規に作成する．
     */
    public HttpClient getHttpClient() {
        // Lazy creation: the first caller builds and stores the client, and later calls return the
        // same instance.
        if(httpClient ==null) {
            HttpParams params = new BasicHttpParams();
            // Naming the factory class makes DefaultHttpClient use the pooled
            // ThreadSafeClientConnManager, so this one client can serve downloads from several
            // threads.
            params.setParameter(
                    ClientPNames.CONNECTION_MANAGER_FACTORY_CLASS_NAME,
                    ThreadSafeClientConnManagerFactory.class.getName());
            DefaultHttpClient client = new DefaultHttpClient(params);
            // The planner is asked for a route on each request and reads NetworkConfig every time,
            // so a proxy that is set or cleared later applies to the next download.
            client.setRoutePlanner(new HttpRoutePlanner() {
                @Override
                public HttpRoute determineRoute(HttpHost target,
                        HttpRequest request, HttpContext context) throws HttpException {
                    NetworkConfig config = NetworkConfig.getInstance();
                    String proxyHost = config.getHttpProxyHost();
                    int proxyPort = config.getHttpProxyPort();

                    if(proxyHost ==null) {
                        // プロクシ未設定: そのままのルートを返す
                        return new HttpRoute(target);
                    }

                    String scheme = target.getSchemeName();

                    // A secure route through a proxy makes the client tunnel to the target and
                    // layer TLS on top; http requests are sent to the proxy as a plain, unsecured
                    // route.
                    if("https".equalsIgnoreCase(scheme)) {
                        // SSLを利用する
                        return new HttpRoute(target, null, new HttpHost(proxyHost, proxyPort),
                                true);

                    } else {
                        return new HttpRoute(target, null, new HttpHost(proxyHost, proxyPort),
                                false);

                    }
                }
            });

            // Only proxy scopes are answered from NetworkConfig: a scope matching the configured
            // proxy host and port gets the configured credential, and any other scope falls back
            // to whatever the base provider has stored.
            BasicCredentialsProvider p = new BasicCredentialsProvider() {
                @Override
                public synchronized Credentials getCredentials(AuthScope authscope) {
                    NetworkConfig config = NetworkConfig.getInstance();
                    String proxyHost = config.getHttpProxyHost();
                    int proxyPort = config.getHttpProxyPort();

                    ProxyCredential proxyCredential = config.getProxyCredential();
                    if(proxyCredential !=null) {
                        AuthScope proxyAuthScope = new AuthScope(proxyHost, proxyPort);
                        // AuthScope.match returns a negative value when the scopes do not fit, so
                        // a result of 0 or more accepts both exact and wildcard matches.
                        if(authscope.match(proxyAuthScope) >=0) {
                            // プロクシ認証: 設定された資格情報をそのまま利用する
                            return new ProxyCredentialWrapper(proxyCredential);
                        }
                    }
                    // プロクシ認証以外: デフォルトを利用
                    return super.getCredentials(authscope);
                }
            };
            client.setCredentialsProvider(p);

            this.httpClient = client;
        }

        return httpClient;
    }

    /**
     * Adapts the updater's ProxyCredential to HttpClient's Credentials by delegating the user
     * principal and the password to it on each call, so the values come from the wrapped object at
     * the time they are asked for.
     */
    protected static class ProxyCredentialWrapper implements Credentials {
        private ProxyCredential proxyCredential;

        public ProxyCredentialWrapper(ProxyCredential cred) {
            this.proxyCredential = cred;
        }

        @Override
        public Principal getUserPrincipal() {
            return proxyCredential.getUserPrincipal();
        }

        @Override
        public String getPassword() {
            return proxyCredential.getPassword();
        }
    }

    /**
     * Returns the body together with its length: non-HTTP URLs get -1 from the one-argument
     * ContentImpl constructor, and for HTTP the length comes from the entity, which is negative
     * when the server sends none.
     */
    @Override
    public Content getContent(URL contentUrl) throws IOException {
        String schemeName = contentUrl.getProtocol();
        if(!"http".equalsIgnoreCase(schemeName) && !"https".equalsIgnoreCase(schemeName)) {
            // HTTPSでもHTTPでも無い場合はstandardの接続処理を利用する
            return new ContentImpl(contentUrl.openStream());
        }

        HttpClient client = getHttpClient();

        HttpGet get = new HttpGet(contentUrl.toString());
        HttpResponse response = client.execute(get);

        // レスポンスのエンティティを取得
        HttpEntity entity = response.getEntity();
        int statusCode = response.getStatusLine().getStatusCode();
        // Any status outside 200–299 counts as a failure, so 404 throws while 200 or 206 passes;
        // abort drops the connection so it is not left holding an unread body.
        if(statusCode < 200 || statusCode >= 300) {
            get.abort();
            throw new IOException("unexpected status " + statusCode + ": " + contentUrl);
        }
        if(entity !=null) {
            return new ContentImpl(entity.getContent(), entity.getContentLength());
        }

        // A 2xx response without an entity yields null rather than an empty Content.
        return null;

    }

    /**
     * Pairs a stream with its length, where -1 means the length is unknown; the caller owns the
     * stream and must close it, since closing an HTTP entity stream is what returns the connection
     * to the pool.
     */
    private static class ContentImpl implements Content {
        private InputStream is;
        private long length = -1;

        public ContentImpl(InputStream is) {
            this.is = is;
        }

        public ContentImpl(InputStream is, long length) {
            this.is = is;
            this.length = length;
        }

        @Override
        public InputStream getInputStream() {
            return is;
        }

        @Override
        public long getContentLength() {
            return length;
        }
    }

    /**
     * Uses the same request and status handling as getContent but returns only the stream; fetch
     * and getArchiveContent both read through here and close the stream themselves.
     */
    public InputStream openStream(URL contentUrl) throws IOException {
        String schemeName = contentUrl.getProtocol();
        if(!"http".equalsIgnoreCase(schemeName) && !"https".equalsIgnoreCase(schemeName)) {
            // HTTPSでもHTTPでも無い場合はstandardの接続処理を利用する
            return contentUrl.openStream();
        }

        HttpClient client = getHttpClient();

        HttpGet get = new HttpGet(contentUrl.toString());
        HttpResponse response = client.execute(get);

        // レスポンスのエンティティを取得
        HttpEntity entity = response.getEntity();
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode < 200 || statusCode >= 300) {
            get.abort();
            throw new IOException("unexpected status " + statusCode + ": " + contentUrl);
        }
        if (entity != null) {
            return entity.getContent();
        }

        return null;
    }

    /**
     * After this call getHttpClient still returns the same client, so call it only once all
     * downloading is finished.
     */
    @Override
    public void release() {
        if(httpClient !=null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * A malformed string throws MalformedURLException before anything is added, so the list is
     * left unchanged.
     */
    public void addSite(String string) throws MalformedURLException {
        synchronized(siteUrlList) {
            siteUrlList.add(new URL(string));
        }
    }

    /**
     * Removes the first equal URL; URL.equals may resolve host names, so this call can block on
     * DNS while holding the lock.
     */
    public void removeSite(URL url) {
        synchronized(siteUrlList) {
            siteUrlList.remove(url);
        }
    }

    @Override
    public void setSites(List<URL> siteUrls) {
        // The list is cleared and refilled under one lock, so a concurrent fetch snapshot sees
        // either all old sites or all new ones, never a mix.
        synchronized (siteUrlList) {
            siteUrlList.clear();
            siteUrlList.addAll(siteUrls);
        }
    }

    public UpdateSite fetch() throws UpdateSiteFetchException {
        List<URL> updateSiteUrlList;

        synchronized(siteUrlList) {
            updateSiteUrlList = new ArrayList<URL>(siteUrlList);
        }

        // All sites feed the same UpdateSiteImpl, so packages with one id from several sites merge
        // into one version-ordered set.
        UpdateSiteImpl updateSite = new UpdateSiteImpl(this);

        try {
            // Sites are read in list order, and the first failing site aborts the whole fetch; the
            // partly filled result is discarded.
            for(URL url: updateSiteUrlList) {
                fetch(updateSite, url);
            }
        } catch(IOException ioEx) {
            throw new UpdateSiteFetchException(ioEx);
        } catch(SAXException saxEx) {
            throw new UpdateSiteFetchException(saxEx);
        } catch (ParserConfigurationException pcEx) {
            throw new UpdateSiteFetchException(pcEx);
        }

        return updateSite;
    }

    /**
     * A null stream (a 2xx response with no body) is reported as a fetch failure, and the stream
     * is closed in finally even when parsing throws.
     */
    private void fetch(UpdateSiteImpl updateSite, URL url)
            throws IOException, SAXException, ParserConfigurationException, UpdateSiteFetchException {
        InputStream is = null;
        try {
            is = openStream(url);

            if(is ==null) {
                throw new UpdateSiteFetchException("can't fetch: " + url.toString());
            }

            // Update SiteのURLを各エントリに記録する
            UpdateSiteDeserializer updateSiteDeserializer = new UpdateSiteDeserializer(url, updateSite);

            XMLDeserializer deserializer = new XMLDeserializer();

            // UpdateSiteDeserializer sits above the document element, so only a document whose
            // root is update-site is accepted.
            deserializer.deserialize(new InputSource(is), updateSiteDeserializer);

        } finally {
            if(is !=null) {
                is.close();
            }
        }
    }

    /**
     * Reads a zip archive fully into memory, adding one entry per zip entry (directories included)
     * with a jar: URL that points into the archive; returns null when the response had no body.
     */
    @Override
    public ExtractedArchive getArchiveContent(URL url) throws IOException {
        ExtractedArchive extractedArchive = new ExtractedArchive();

        InputStream is = null;
        try {
            is = openStream(url);
            if(is ==null) {
                return null;
            }

            ZipInputStream zis = new ZipInputStream(is);

            ZipEntry zipEntry;
            while((zipEntry = zis.getNextEntry()) !=null) {
                // readZipEntry stops at the end of the current entry, so the next getNextEntry
                // call starts at the following entry.
                byte[] content = readZipEntry(zis);

                // For an archive URL U and an entry named lib/a.jar, this gives jar:U!/lib/a.jar,
                // the form JarURLConnection understands.
                String entryUrl = "jar:" + url.toString() + "!/" + zipEntry.getName();

                ExtractedArchive.Entry entry = new ExtractedArchive.Entry(zipEntry.getName(),
                        entryUrl, content);

                extractedArchive.addEntry(entry);
            }
        } finally {
            if(is !=null) {
                is.close();
            }
        }

        return extractedArchive;
    }

    /**
     * ZipInputStream.read returns -1 at the end of the current entry, not the end of the archive,
     * so this gathers exactly one entry's bytes into a single array, 4096 bytes per read.
     */
    private byte[] readZipEntry(ZipInputStream zis) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int readSize;
        byte[] buf = new byte[4096];
        while((readSize = zis.read(buf)) >=0) {
            bos.write(buf, 0, readSize);
        }

        return bos.toByteArray();
    }

    /**
     * Handles the level above the document element: it accepts update-site as the root, rejects
     * anything else, and passes the site URL and the shared result down.
     */
    public class UpdateSiteDeserializer implements ElementDeserializer {
        private URL siteURL;
        private UpdateSiteImpl updateSite;

        public UpdateSiteDeserializer(URL updateSiteURL, UpdateSiteImpl updateSite) {
            this.siteURL = updateSiteURL;
            this.updateSite = updateSite;
        }

        public ElementDeserializer getChildElementDeserializer(String eventName,
                Attributes attrs) throws SAXException {
            if(ROOT_ELEMENT.equals(eventName)) {
                return new UpdateSiteRootDeserializer(siteURL, updateSite);
            } else {
                throw new SAXException("unknwon element: " + eventName);
            }
        }

        public String getElementName() {
            // ルート要素ではなく，また要素を著すものでも無い
            return null;
        }

        public void readTextNode(String content) throws SAXException {
        }

        public void endElement() {
        }
    }

    /**
     * Handles the children of update-site: each package or package-def element gets a fresh entry
     * stamped with this site's URL and its own deserializer.
     */
    public class UpdateSiteRootDeserializer implements ElementDeserializer {
        private URL siteURL;
        private UpdateSiteImpl updateSite;

        public UpdateSiteRootDeserializer(URL sourceURL,
                UpdateSiteImpl updateSite) {
            this.siteURL = sourceURL;
            this.updateSite = updateSite;
        }

        public ElementDeserializer getChildElementDeserializer(String eventName,
                Attributes attributes) throws SAXException {
            try {
                if(PACKAGE_ENTRY_ELEMENT.equals(eventName)) {
                    // Package entries receive the enclosing fetcher, while package-def entries are
                    // created without one.
                    PackageEntryImpl packageEntry = new PackageEntryImpl(UpdateSiteFetcherImpl.this);
                    packageEntry.setSiteURL(siteURL);
                    return new PackageEntryDeserializer(updateSite, packageEntry, attributes);
                } else if(PACKAGE_DEF_ENTRY_ELEMENT.equals(eventName)) {
                    PackageDefEntryImpl packageDefEntry = new PackageDefEntryImpl();
                    packageDefEntry.setSiteURL(siteURL);
                    return new PackageDefEntryDeserializer(updateSite, packageDefEntry, attributes);
                } else {
                    throw new SAXException("unknown element: " + eventName);
                }
            } catch(VersionFormatException vfEx) {
                throw new SAXException(vfEx.getMessage(), vfEx);
            } catch (IOException ioEx) {
                throw new SAXException(ioEx.getMessage(), ioEx);
            }
        }

        public String getElementName() {
            return ROOT_ELEMENT;
        }

        public void readTextNode(String content) throws SAXException {
        }

        public void endElement() {
        }
    }

    public class PackageEntryDeserializer implements ElementDeserializer {
        private UpdateSiteImpl updateSite;
        private PackageEntryImpl entry;

        /**
         * Reads all attributes at construction: version and id are required and missing ones throw
         * SAXException, a malformed version throws VersionFormatException, and archive and feature
         * are optional and may be stored as null.
         */
        public PackageEntryDeserializer(UpdateSiteImpl updateSite,
                PackageEntryImpl entry, Attributes attrs)
                throws SAXException, VersionFormatException, IOException {

            this.updateSite = updateSite;
            this.entry = entry;

            {
                String versionString = attrs.getValue("version");
                if (versionString == null) {
                    throw new SAXException("version attribute missing: element=" + getElementName());
                }
                entry.setVersion(new Version(versionString));
            }

            {
                String id = attrs.getValue("id");
                if (id == null) {
                    throw new SAXException("id attribute missing: element=" + getElementName());
                }
                entry.setId(id);
            }

            {
                String archiveURL = attrs.getValue("archive");
                entry.setArchiveURL(archiveURL);

            }

            {
                String featureURL = attrs.getValue("feature");
                entry.setFeatureURL(featureURL);
            }

            // Called last, once version, id, archive and feature are all on the entry.
            entry.initPacakgeProperties();
        }

        public ElementDeserializer getChildElementDeserializer(String eventName,
                Attributes attrs)
                throws SAXException {
            // Only description is accepted as a child element, and its text becomes the entry's
            // description.
            if(DESCRIPTION_ELEMENT.equals(eventName)) {
                return new TextElementDeserializer(DESCRIPTION_ELEMENT) {
                    public void readTextNode(String content) throws SAXException {
                        PackageEntryDeserializer.this.entry.setDescription(content);
                    }
                };
            } else {
                throw new SAXException("unknwon element: " + eventName);
            }
        }

        public String getElementName() {
            return PACKAGE_ENTRY_ELEMENT;
        }

        public void readTextNode(String content) throws SAXException {
        }

        /**
         * The entry is published only at its closing tag, after any description has been read, and
         * only if UpdateServiceConfig accepts its id for this site; rejected entries are dropped
         * without an error.
         */
        public void endElement() {
            if(UpdateServiceConfig.getInstance().isValidPackage(entry.getId(),
                    entry.getSiteURL())) {
                updateSite.addPackage(entry);
            }
        }
    }

    public class PackageDefEntryDeserializer implements ElementDeserializer {
        private UpdateSiteImpl updateSite;
        private PackageDefEntryImpl entry;

        /**
         * id and label are required; the main-package flag is computed last, so isMainPackage sees
         * the entry with both already set.
         */
        public PackageDefEntryDeserializer(UpdateSiteImpl updateSite,
                PackageDefEntryImpl entry, Attributes attributes) throws SAXException {

            this.updateSite = updateSite;
            this.entry = entry;

            {
                String id = attributes.getValue("id");
                if (id == null) {
                    throw new SAXException("id attribute missing: element=" + getElementName());
                }
                entry.setId(id);
            }

            {
                String label = attributes.getValue("label");
                if (label == null) {
                    throw new SAXException("label attribute missing: element=" + getElementName());
                }
                entry.setLabel(label);
            }

            entry.setMainPacakge(
                    UpdateServiceConfig.getInstance().isMainPackage(entry));
        }

        public ElementDeserializer getChildElementDeserializer(String eventName,
                Attributes attributes) throws SAXException {
            if(DESCRIPTION_ELEMENT.equals(eventName)) {
                return new TextElementDeserializer(DESCRIPTION_ELEMENT) {
                    public void readTextNode(String content) throws SAXException {
                        PackageDefEntryDeserializer.this.entry.setDescription(content);
                    }
                };
            } else {
                throw new SAXException("unknown element: " + eventName);
            }
        }

        public String getElementName() {
            return PACKAGE_DEF_ENTRY_ELEMENT;
        }

        public void readTextNode(String content) throws SAXException {
        }

        /**
         * Uses the same acceptance check as package entries, applied to this definition's id and
         * site URL; accepted definitions go to addPackageDef.
         */
        public void endElement() {
            if(UpdateServiceConfig.getInstance().isValidPackage(entry.getId(),
                    entry.getSiteURL())) {
                updateSite.addPackageDef(entry);
            }
        }
    }
}
