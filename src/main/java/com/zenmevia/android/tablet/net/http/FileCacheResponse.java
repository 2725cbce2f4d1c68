package com.zenmevia.android.tablet.net.http;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads back a response that FileCacheRequest stored for SimpleHttpResponseCache.
 */
public class FileCacheResponse extends CacheResponse {

    private final File file;

    public FileCacheResponse(File file) {
        this.file = file;
    }

    /**
     * Reads the part FileCacheRequest.writeHeaders wrote, leaving the stream at the body. As in
     * URLConnection header maps, the status line is under the null key; it is rebuilt from the
     * stored code and message if the stored fields lack it.
     */
    private static Map<String, List<String>> readHeaders(DataInputStream in) throws IOException {
        int responseCode = in.readInt();
        String responseMessage = readString(in);
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = readString(in);
            int valueCount = in.readInt();
            List<String> values = new ArrayList<String>(valueCount);
            for (int j = 0; j < valueCount; j++) {
                values.add(readString(in));
            }
            headers.put(key, Collections.unmodifiableList(values));
        }
        if (responseCode != -1 && !headers.containsKey(null)) {
            String statusLine = "HTTP/1.1 " + responseCode + (responseMessage != null ? " " + responseMessage : "");
            headers.put(null, Collections.singletonList(statusLine));
        }
        return Collections.unmodifiableMap(headers);
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    @Override
    public Map<String, List<String>> getHeaders() throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            return readHeaders(in);
        } finally {
            in.close();
        }
    }

    /**
     * The caller closes the stream.
     */
    @Override
    public InputStream getBody() throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            readHeaders(in);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        return in;
    }
}
