/*
 * Stores HTTP responses as files in one directory and serves them back through the java.net
 * ResponseCache hooks once install makes it the process-wide default. put admits only GET requests
 * answered with 200 on an HttpURLConnection, maps the URL path to a file and builds a
 * FileCacheRequest from that file, the status line and the headers. get returns a
 * FileCacheResponse for a GET whose file exists and is not stale under the request's max-age,
 * judged from the file's last-modified time.
 */
package com.zenmevia.android.tablet.net.http;

import com.zenmevia.android.tablet.App;

import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Simple filesystem based HTTP response cache.
 *
 * This implementation provides only a crude implementation of the HTTP
 * response cache semantics by using the standard HTTP Cache-Control
 * max-age=nnn semantics. It doesn't use any cache validation mechanisms
 * for only returning fresh responses and it always returns a cached
 * response if present and not stale.
 */
public class SimpleHttpResponseCache extends ResponseCache {

    /**
     * Root directory; every cached file lies directly inside it because escape removes each '/'
     * from the path.
     */
    private File cacheDir;

    protected SimpleHttpResponseCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    private CacheRequest createCacheRequest(File file, URLConnection conn) throws IOException {
        // -1 and a null message remain as the status when the connection is not HTTP.
        int httpResponseCode = -1;
        String httpResponseCodeMessage = null;
        if (conn instanceof HttpURLConnection) {
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpResponseCode = httpConn.getResponseCode();
            httpResponseCodeMessage = httpConn.getResponseMessage();
        } else {
            App.warn("URLConnection is not an HttpURLConnection: " + conn.getClass().getName());
        }
        Map<String, List<String>> headerFields = conn.getHeaderFields();
        return new FileCacheRequest(file, httpResponseCode, httpResponseCodeMessage, headerFields);
    }

    private CacheResponse createCacheResponse(File file) {
        return new FileCacheResponse(file);
    }

    /**
     * Flattens a URL path into one file name, e.g. '/user/feature/get' becomes
     * '-user-feature-get'; '.' is replaced too, so '/a.b/c' and '/a/b-c' both become '-a-b-c'.
     */
    private String escape(String s) {
        return s.replace("/", "-").replace(".","-");
    }

    /**
     * ResponseCache.setDefault replaces any earlier default for the whole process; connections
     * that use caches then consult this instance.
     */
    public static SimpleHttpResponseCache install(File cacheDir) {
        SimpleHttpResponseCache cache = new SimpleHttpResponseCache(cacheDir);
        ResponseCache.setDefault(cache);
        return cache;
    }

    /**
     * {@inheritDoc}
     * This response cache implementation uses the existence of a file corresponding to
     * the specified URI relative to the cache directory used when this instance of the
     * ResponseCache was created as an indication that a response is in the cache. 
     */
    @Override
    public CacheResponse get(URI rawUri, String method, Map<String, List<String>> requestHeaders) {
        // Only the path picks the file, so URIs that differ only in host or query share one entry;
        // null sends the caller to the network.
        File file = getFile(rawUri);
        if ("GET".equals(method) && file != null && file.exists() && !isStale(file, rawUri, method, requestHeaders)) {
            return createCacheResponse(file);
        }
        return null;
    }

    protected File getFile(URI rawUri) {
        return new File(this.cacheDir, escape(rawUri.getPath()));
    }

    protected boolean isCacheable(URLConnection conn) throws IOException {
        if (conn instanceof HttpURLConnection) {
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            String method = httpConn.getRequestMethod();
            int responseCode = httpConn.getResponseCode();
            // Only cache successful GET requests
            if ("GET".equals(method) && 200 == responseCode) {
                return true;
            }
        }
        return false;
    }

    protected boolean isStale(File file, URI rawUri, String method, Map<String, List<String>> requestHeaders) {
        // The lookup uses the exact key 'cache-control'; with no such header, or no max-age entry,
        // a cached file never goes stale.
        List<String> cacheControls = requestHeaders.get("cache-control");
        if (cacheControls != null) {
            for (String cacheControl : cacheControls) {
                // A value with more directives after the number, such as 'max-age=60, private',
                // fails to parse, is logged and is skipped.
                if (cacheControl.startsWith("max-age=")) {
                    try {
                        long maxAge = Long.parseLong(cacheControl.substring(8));
                        // max-age=0 marks any file stale, however new.
                        if (maxAge == 0) {
                            return true;
                        }
                        // Age is truncated to whole seconds: with max-age=90, a file 90.5 s old
                        // gives 90 > 90, still fresh; at 91 s it is stale.
                        if ((System.currentTimeMillis() - file.lastModified()) / 1000L > maxAge) {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        App.error("Failed to parse Cache-Control: " + cacheControl, e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs once a response has arrived; returning null leaves that response uncached.
     */
    @Override
    public CacheRequest put(URI uri, URLConnection conn) throws IOException {
        if (!isCacheable(conn)) {
            return null;
        }
        File file = null;
        try {
            // The file comes from the connection's URL, not the uri argument; if that URL cannot
            // become a URI, file stays null and nothing is cached.
            file = getFile(conn.getURL().toURI());
        } catch (URISyntaxException e) {
        }
        if (file != null) {
            File dir = file.getParentFile();
            if (dir == null) {
                App.warn("File has no parent directory: " + file.getName());
                return null;
            }
            // mkdirs creates the directory on first use; the later checks still catch a
            // non-directory in its place or a directory at the file's own path.
            if (!dir.exists() && !dir.mkdirs()) {
                App.warn("Unable to create parent directory: " + file.getName());
                return null;
            }
            if (dir.exists() && !dir.isDirectory()) {
                App.warn("Parent is not a directory: " + file.getName());
                return null;
            }
            if (file.exists() && file.isDirectory()) {
                App.warn("Destination file is a directory: " + file.getName());
                return null;
            }
            return createCacheRequest(file, conn);
        } else {
            return null;
        }
    }
}
