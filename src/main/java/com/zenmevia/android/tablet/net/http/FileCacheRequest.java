package com.zenmevia.android.tablet.net.http;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.util.List;
import java.util.Map;

/**
 * Stores one response for SimpleHttpResponseCache. The file holds the response code, the response
 * message and the header fields, followed by the body; FileCacheResponse reads it back. The
 * response is written to a temporary file beside the target and moved into place only when the
 * body stream is closed, so a reader never sees a half-written entry.
 */
public class FileCacheRequest extends CacheRequest {

    private final File file;
    private final File tempFile;
    private final int responseCode;
    private final String responseMessage;
    private final Map<String, List<String>> headerFields;

    private DataOutputStream out;
    private boolean aborted;

    /**
     * responseCode is -1 and responseMessage null for a connection that is not HTTP.
     */
    public FileCacheRequest(File file, int responseCode, String responseMessage,
            Map<String, List<String>> headerFields) {
        this.file = file;
        this.tempFile = new File(file.getPath() + ".tmp");
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.headerFields = headerFields;
    }

    /**
     * Writes the file layout read by FileCacheResponse.readHeaders: code, message, the number of
     * header fields, then per field its key (which may be null, for the status line), the number
     * of values and the values.
     */
    private void writeHeaders(DataOutputStream out) throws IOException {
        out.writeInt(responseCode);
        writeString(out, responseMessage);
        if (headerFields == null) {
            out.writeInt(0);
            return;
        }
        out.writeInt(headerFields.size());
        for (Map.Entry<String, List<String>> field : headerFields.entrySet()) {
            writeString(out, field.getKey());
            List<String> values = field.getValue();
            out.writeInt(values == null ? 0 : values.size());
            if (values != null) {
                for (String value : values) {
                    writeString(out, value);
                }
            }
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    @Override
    public synchronized OutputStream getBody() throws IOException {
        if (aborted) {
            throw new IOException("cache request aborted");
        }
        if (out == null) {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
            try {
                writeHeaders(out);
            } catch (IOException e) {
                abort();
                throw e;
            }
        }
        return new FilterOutputStream(out) {
            private boolean closed;

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                out.write(buffer, offset, length);
            }

            @Override
            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                commit();
            }
        };
    }

    /**
     * Closes the temporary file and moves it over the cache file, unless aborted.
     */
    private synchronized void commit() throws IOException {
        if (aborted) {
            return;
        }
        out.close();
        if (!tempFile.renameTo(file)) {
            // renameTo does not replace an existing file on every platform.
            file.delete();
            if (!tempFile.renameTo(file)) {
                tempFile.delete();
                throw new IOException("unable to store cache file " + file.getName());
            }
        }
    }

    /**
     * Drops what was written so far; the previous cache entry, if any, stays.
     */
    @Override
    public synchronized void abort() {
        if (aborted) {
            return;
        }
        aborted = true;
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        tempFile.delete();
    }
}
