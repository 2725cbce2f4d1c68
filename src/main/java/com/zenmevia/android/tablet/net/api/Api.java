/*
 * Sends API requests as JSON over HTTP POST and turns the replies into Response objects. request()
 * first adds an auth token to AuthRequest objects, authenticating through the app's handler if
 * needed, and an API key chosen by purchase state. It then marshals the request, gzips bodies over
 * 200 bytes and posts them in a loop that retries SSL, broken-pipe, EOF and socket-timeout
 * failures. A 200 reply is decompressed according to its Content-Encoding, read by
 * getJsonResponseFromStream and unmarshalled into the caller's class. Every other outcome becomes
 * an instance carrying an error code from getResponseFromError.
 */
package com.zenmevia.android.tablet.net.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TimingLogger;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.net.api.auth.ApiAuthHandler;
import com.zenmevia.api.domain.AuthRequest;
import com.zenmevia.api.domain.Request;
import com.zenmevia.api.domain.Response;

import de.pribluda.android.jsonmarshaller.JSONMarshaller;
import de.pribluda.android.jsonmarshaller.JSONUnmarshaller;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("null")
public class Api {

    /**
     * Compression schemes for request bodies only; replies are decoded from their Content-Encoding
     * header instead.
     */
    private enum Encoding {
        GZIP,
        DEFLATE
    }

    /**
     * Fixed to GZIP, so the DEFLATE branch in request() is not taken with this value.
     */
    private static final Encoding OUTPUT_ENCODING = Encoding.GZIP;

    /**
     * Reads the whole stream line by line, ending each line with a single newline, and closes it
     * in all cases. If reading fails partway, the text read so far is still parsed, and a
     * JSONException from that goes to request(), which maps it to error code 99.
     */
    private static JSONObject getJsonResponseFromStream(String apiFunction,
            InputStream is) throws JSONException {
        BufferedReader reader = null;
        StringBuilder sb = null;

        try {
            reader = new BufferedReader(new InputStreamReader(is));
            sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            App.error("read response failed: ", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                App.error("input stream couldn't be closed: ", e);
            }
        }

        App.debug("api response (" + apiFunction + "): " + sb.toString());
        return new JSONObject(sb.toString());
    }

    /**
     * Builds the response through its no-argument constructor and sets the error code via a cast
     * to Response. If construction or the cast fails, it returns null or an instance without the
     * code, never an exception.
     */
    private static <T> T getResponseFromError(Class<T> c, int errorCode) {
        T t = null;
        try {
            t = c.newInstance();
            ((Response) t).setErrorCode(errorCode);
        } catch (Exception e) {
            // return whatever could be created
        }
        return t;
    }

    /**
     * Static part of the user agent, built once on first use and reused afterwards.
     */
    private static String userAgent = null;

    /**
     * The cached part looks like "prefix/2.1, Android 4.4, model Build/id". The build id is added
     * only when a model is present.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            userAgent = App.getContext().getString(R.string.user_agent_prefix) + "/"
                    + App.getVersionName() + ", Android ";
            String version = Build.VERSION.RELEASE;
            // An empty release string is reported as "1.0".
            if (version.length() == 0) {
                version = "1.0";
            }
            userAgent += version;
            String model = Build.MODEL;
            String id = Build.ID;
            if (model.length() > 0) {
                userAgent += ", " + model;
                if (id.length() > 0) {
                    userAgent += " Build/" + id;
                }
            }
        }

        // Operator and network details are recomputed on each call because they can change between
        // requests.
        TelephonyManager manager = (TelephonyManager) App.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        String userAgentExtra = ", " + manager.getNetworkOperatorName();
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            String networkType = networkInfo.getTypeName();
            String networkSubtype = networkInfo.getSubtypeName();
            if (networkType != null && networkType.length() > 0) {
                userAgentExtra += ", " + networkType;
                // Subtypes are appended only for mobile networks, e.g. ", MOBILE/LTE", while Wi-Fi
                // yields just ", WIFI".
                if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                        && (networkSubtype != null) && (networkSubtype.length() > 0)) {
                    userAgentExtra += "/" + networkSubtype;
                }
            }
        }
        return userAgent + userAgentExtra;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Response> T request(String apiFunction, Request request,
            Class<T> c) {
        HttpURLConnection con = null;

        // -1 means no HTTP status has been received yet; the retry loop keeps going while it stays
        // -1.
        int resultCode = -1;

        ApiAuthHandler authHandler = App.getApiAuthHandler();
        // Without a valid session, missing credentials give error 101, and a nonzero result from
        // authenticate() is returned as the error code.
        if (request instanceof AuthRequest) {
            if (!authHandler.isAuthenticated()) {
                if (!authHandler.hasCredentials()) {
                    return getResponseFromError(c, 101);
                }

                int authenticateErrorCode = authHandler.authenticate();
                if (authenticateErrorCode != 0) {
                    return getResponseFromError(c, authenticateErrorCode);
                }
            }
            ((AuthRequest) request).setAuthToken(authHandler.getAuthToken());
        }

        // The full key is used once the in-app purchase is recorded, otherwise the trial key.
        int resourceId = App.getPreferences().hasPurchasedInApp() ? R.string.api_key
                : R.string.api_key_trial;
        request.setApiKey(App.getContext().getString(resourceId));

        try {
            TimingLogger timings = new TimingLogger(App.getLogTag(), "api request (url connection): "
                    + request.getClass().getName());

            URL url = new URL(App.getContext().getString(R.string.api_url)
                    + apiFunction);

            // Up to 10 attempts may end without a status. A socket timeout resets that count, and
            // the loop ends after the second timeout.
            int apiRetryCounter = 0;
            int socketTimeoutCounter = 0;
            while ((apiRetryCounter < 10) && (socketTimeoutCounter < 2)) {
                try {
                    // Each attempt starts with a fresh connection, so the previous one is released
                    // first.
                    if (con != null) {
                        con.disconnect();
                    }
                    con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(60000);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Accept-Encoding", "deflate,gzip");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("User-Agent", getUserAgent());
                    con.setUseCaches(false);
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    byte[] content = null;
                    Encoding contentEncoding = null;
                    ByteArrayOutputStream bos = null;
                    timings.addSplit("write to stream");
                    String writeString = JSONMarshaller.marshall(request).toString();
                    content = writeString.getBytes();
                    contentEncoding = OUTPUT_ENCODING;
                    App.debug("api send (" + apiFunction + "): " + writeString);
                    // Only bodies over 200 bytes are compressed; smaller ones go out raw with no
                    // Content-Encoding header. The header is set here, before getOutputStream()
                    // connects.
                    if ((contentEncoding != null) && (content.length > 200)) {
                        long start = System.currentTimeMillis();
                        bos = new ByteArrayOutputStream();
                        OutputStream out = null;
                        if (contentEncoding == Encoding.GZIP) {
                            con.setRequestProperty("Content-Encoding", "gzip");
                            out = new GZIPOutputStream(bos);
                        } else if (contentEncoding == Encoding.DEFLATE) {
                            con.setRequestProperty("Content-Encoding", "deflate");
                            out = new DeflaterOutputStream(bos);
                        }
                        if (out != null) {
                            out.write(content);
                            out.flush();
                            // Closing writes the gzip trailer, which must happen before
                            // toByteArray() or the body would be truncated.
                            out.close();
                            int len = content.length;
                            content = bos.toByteArray();
                            int contentLen = content.length;
                            App.debug("content length: " + len + ", encoded: "
                                    + contentLen + " = "
                                    + (int) (((float) contentLen / len) * 100) + " %");
                            App.debug("deflating took: "
                                    + (System.currentTimeMillis() - start) + " ms");
                        }
                    }
                    OutputStream out = con.getOutputStream();
                    out.write(content);
                    out.flush();
                    out.close();

                    timings.addSplit("read from stream");
                    try {
                        // Sending the body and reading the status line happen here, so network
                        // failures of the attempt surface at this call.
                        resultCode = con.getResponseCode();
                    } catch (IOException e) {
                        // ssl errors, broken pipes and eof are retried, anything else fails the request
                        if ((e instanceof SSLException)
                                || (e.getMessage() != null && e.getMessage().contains("Broken pipe"))) {
                            App.debug("ssl exception");
                        } else if (e instanceof EOFException) {
                            App.debug("eof exception");
                        } else {
                            throw e;
                        }
                    }

                    // Any status ends the loop, including error statuses, which are handled after
                    // it.
                    if (resultCode != -1) {
                        break;
                    }

                    App.debug("retry request because of android https bug");
                    apiRetryCounter++;
                } catch (SocketTimeoutException e) {
                    App.debug("retry request because of socket timeout");
                    socketTimeoutCounter++;
                    // The retry count restarts so that each timeout round gets a full set of
                    // attempts.
                    apiRetryCounter = 0;
                }
            }

            // If the loop ran out without a status, resultCode is still -1 and the code below ends
            // with error 99.
            int contentLength = con.getContentLength();
            String contentEncoding = con.getContentEncoding();
            App.debug("response code: " + resultCode + ", length: " + contentLength
                    + ", encoding: " + contentEncoding);
            // A length of -1 (unknown, e.g. chunked) is accepted; only an explicit zero length is
            // rejected.
            if ((resultCode == HttpURLConnection.HTTP_OK) && (contentLength != 0)) {
                InputStream is;
                if ("deflate".equalsIgnoreCase(contentEncoding)) {
                    is = new InflaterInputStream(con.getInputStream());
                } else if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    is = new GZIPInputStream(con.getInputStream());
                } else {
                    is = con.getInputStream();
                }

                JSONObject json = getJsonResponseFromStream(apiFunction, is);
                T t = JSONUnmarshaller.unmarshall(json, c);
                final int errorCode = t.getErrorCode();
                // Codes 100 and 107 drop the stored token so the next AuthRequest authenticates
                // again; the response is still returned to the caller.
                if ((errorCode == 100) || (errorCode == 107)) {
                    authHandler.invalidateAuthToken();
                }
                timings.addSplit("got response from stream");
                timings.dumpToLog();
                return t;
            }

            App.warn("got response " + resultCode + " with length " + contentLength
                    + " for " + con.getURL());
        } catch (JSONException e) {
            // Parse, network and marshalling failures all collapse to error code 99.
            App.error("request couldn't be parsed: ", e);
            return getResponseFromError(c, 99);
        } catch (IOException e) {
            App.error("request failed: ", e);
            return getResponseFromError(c, 99);
        } catch (Exception e) {
            App.error("request couldn't be marshalled: ", e);
            return getResponseFromError(c, 99);
        } finally {
            // Also runs after a successful return, which is safe because the body has already been
            // read.
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached for non-200 replies, empty bodies or exhausted retries.
        return getResponseFromError(c, 99);
    }
}
