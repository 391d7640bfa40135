/*
 * Builds the pooled, multi-thread connection manager that UpdateSiteFetcherImpl's HTTP client asks
 * for by naming this class in its parameters.
 */
package jp.drarelor.updater.site;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * スレッドセーフなクライアントコネクション実装のためのファクトリ
 *  実装はApache HttpClient付属の<code>ThreadSafeClientConnManager</code>
 *
 * @see org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager
 */
public class ThreadSafeClientConnManagerFactory
        implements ClientConnectionManagerFactory {

    /**
     * The client creates this factory from its class name, so the implicit public no-argument
     * constructor must stay.
     */
    @Override
    public ClientConnectionManager newInstance(
            HttpParams params,
            SchemeRegistry schemeRegistry) {

        return new ThreadSafeClientConnManager(params, schemeRegistry);
    }

}
