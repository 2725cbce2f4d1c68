/*
 * Part of the local in-memory replacement of the vendor's messaging server (see MessagingServer):
 * attachments. It stands in for the server's attachment functions and for the storage bucket the
 * app uploads to with a browser-form POST (AttachmentUploader), and serves the stored bytes.
 */
package com.zenmevia.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps each container's numbered parts in memory: addPart hands out signed form fields, upload
 * checks them and stores the bytes, uploaded marks the part complete, and parts and download then
 * serve it.
 */
class AttachmentStore {

    /** No attachment under that key (the app shows the attachment as failed). */
    static final int ERROR_NO_ATTACHMENT = 800;
    /** The part was never uploaded. */
    static final int ERROR_NOT_UPLOADED = 801;

    static final String BUCKET = "attachments";

    static class Part {
        int partId;
        int typeId;
        String fileName;
        int fileSize;
        boolean complete;
        byte[] data;
        byte[] preview;
    }

    static class Attachment {
        final long owner;
        final List<Part> parts = new ArrayList<Part>();

        Attachment(long owner) {
            this.owner = owner;
        }
    }

    private final Map<String, Attachment> attachments = new HashMap<String, Attachment>();
    private final ServerState state;
    private final byte[] secret;

    AttachmentStore(ServerState state) {
        this.state = state;
        this.secret = state.randomKey(32).getBytes(StandardCharsets.US_ASCII);
    }

    /** A new empty container; the key is alphanumeric and never starts with "download". */
    String create(long owner) {
        String key;
        do {
            key = state.randomKey(12);
        } while (attachments.containsKey(key) || key.startsWith("download"));
        attachments.put(key, new Attachment(owner));
        return key;
    }

    /** Registers a part and hands out the form fields for its upload (and its preview's). */
    JSONObject addPart(long owner, JSONObject in) throws JSONException {
        Attachment attachment = attachments.get(in.optString("attachmentKey"));
        if (attachment == null || attachment.owner != owner) {
            return new JSONObject().put("errorCode", ERROR_NO_ATTACHMENT);
        }
        Part part = new Part();
        part.partId = attachment.parts.size() + 1;
        part.typeId = in.optInt("typeId");
        part.fileName = in.isNull("fileName") ? null : in.getString("fileName");
        part.fileSize = in.optInt("fileSize");
        attachment.parts.add(part);
        String key = in.getString("attachmentKey") + "/" + part.partId;
        JSONObject out = new JSONObject().put("errorCode", 0).put("partId", part.partId)
                .put("amazonS3Upload", uploadForm(key, contentType(part.typeId)));
        if (in.optBoolean("preview")) {
            out.put("previewAmazonS3Upload", uploadForm(key + "p", contentType(part.typeId)));
        }
        return out;
    }

    /** A new container with one complete part, as a finished upload leaves it. */
    String store(long owner, String fileName, int typeId, byte[] data, byte[] preview) {
        String key = create(owner);
        Part part = new Part();
        part.partId = 1;
        part.typeId = typeId;
        part.fileName = fileName;
        part.fileSize = data.length;
        part.data = data;
        part.preview = preview;
        part.complete = true;
        attachments.get(key).parts.add(part);
        return key;
    }

    /** The part is complete once its bytes arrived. */
    int uploaded(long owner, String attachmentKey, int partId) {
        Attachment attachment = attachments.get(attachmentKey);
        if (attachment == null || attachment.owner != owner) {
            return ERROR_NO_ATTACHMENT;
        }
        Part part = part(attachment, partId);
        if (part == null || part.data == null) {
            return ERROR_NOT_UPLOADED;
        }
        part.complete = true;
        return 0;
    }

    /** The complete parts, for anyone who has the key (it travels in message texts). */
    JSONObject parts(String attachmentKey, String baseUrl) throws JSONException {
        Attachment attachment = attachments.get(attachmentKey);
        if (attachment == null) {
            return new JSONObject().put("errorCode", ERROR_NO_ATTACHMENT);
        }
        JSONArray parts = new JSONArray();
        for (Part part : attachment.parts) {
            if (!part.complete) {
                continue;
            }
            String url = baseUrl + "/files/" + attachmentKey + "/" + part.partId;
            JSONObject json = new JSONObject().put("partId", part.partId).put("typeId", part.typeId)
                    .put("fileSize", part.fileSize).put("url", url);
            if (part.fileName != null) {
                json.put("fileName", URLEncoder.encode(part.fileName, StandardCharsets.UTF_8)
                        .replace("+", "%20"));
            }
            if (part.preview != null) {
                json.put("previewUrl", url + "p");
            }
            parts.put(json);
        }
        return new JSONObject().put("errorCode", 0).put("parts", parts);
    }

    /** The bytes uploaded for a part (its preview's if preview is set), or null. */
    byte[] bytes(String attachmentKey, int partId, boolean preview) {
        Attachment attachment = attachments.get(attachmentKey);
        Part part = attachment != null ? part(attachment, partId) : null;
        return part == null ? null : preview ? part.preview : part.data;
    }

    private static Part part(Attachment attachment, int partId) {
        return partId >= 1 && partId <= attachment.parts.size() ? attachment.parts.get(partId - 1)
                : null;
    }

    private static String contentType(int typeId) {
        return typeId == 1 ? "image/jpeg" : typeId == 2 ? "image/png" : "application/octet-stream";
    }

    /** The form fields of one upload; the policy names the object key and the signature seals it. */
    private JSONObject uploadForm(String key, String contentType) throws JSONException {
        // The policy here is only the Base64 of the object key, unlike the bucket service, whose
        // form policy is a Base64 JSON document of an expiry time and conditions on the form's
        // fields.
        String policy = Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
        // The access key id is a fixed value, and upload checks neither it nor the bucket name,
        // unlike the bucket service, which rejects a form whose key id or bucket it does not know.
        return new JSONObject().put("awsAccessKeyId", "local").put("bucketName", BUCKET)
                .put("key", key).put("acl", "private").put("contentType", contentType)
                .put("contentDisposition", "inline").put("storageClass", "STANDARD")
                .put("policy", policy).put("signature", sign(policy));
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(
                    mac.doFinal(policy.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The browser-form POST to the bucket: multipart fields, the file last. The boundary may follow
     * a comma instead of a semicolon. Answers 204 like the bucket does.
     */
    int upload(String contentTypeHeader, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";,\\s]+)")
                .matcher(contentTypeHeader != null ? contentTypeHeader : "");
        if (!boundary.find()) {
            return 400;
        }
        Map<String, byte[]> fields = multipart(body, boundary.group(1));
        String key = text(fields.get("key"));
        String policy = text(fields.get("policy"));
        byte[] file = fields.get("file");
        // Only the key, policy and signature are checked here; the bucket service also enforces
        // the policy's conditions on fields such as acl and Content-Type and refuses an expired
        // policy.
        if (key == null || policy == null || file == null || !sign(policy).equals(text(fields.get("signature")))
                || !key.equals(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8))) {
            return 403;
        }
        String[] path = key.split("/");
        Attachment attachment = attachments.get(path[0]);
        boolean preview = path.length == 2 && path[1].endsWith("p");
        Part part = null;
        if (attachment != null && path.length == 2) {
            try {
                part = part(attachment, Integer.parseInt(preview ? path[1].substring(0, path[1].length() - 1) : path[1]));
            } catch (NumberFormatException e) {
                // no such part
            }
        }
        if (part == null) {
            return 404;
        }
        if (preview) {
            part.preview = file;
        } else {
            part.data = file;
        }
        return 204;
    }

    private static String text(byte[] value) {
        return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        // the first delimiter has no line break before it
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int afterDelimiter = start + delimiter.length - 2;
        while (start >= 0 && afterDelimiter + 2 <= body.length && body[afterDelimiter] != '-') {
            int headersStart = afterDelimiter + 2;
            int headersEnd = indexOf(body, blankLine, headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 2);
            if (next < 0) {
                break;
            }
            Matcher m = name.matcher(new String(body, headersStart, headersEnd - headersStart,
                    StandardCharsets.US_ASCII));
            if (m.find()) {
                fields.put(m.group(1), Arrays.copyOfRange(body, Math.min(headersEnd + 4, next), next));
            }
            start = next;
            afterDelimiter = next + delimiter.length;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** GET /files/<key>/<partId>[p]: the uploaded bytes. */
    void download(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        byte[] data = null;
        String type = "application/octet-stream";
        if (parts.length == 2 && parts[1].matches("\\d+p?")) {
            boolean preview = parts[1].endsWith("p");
            int partId = Integer.parseInt(parts[1].replace("p", ""));
            data = bytes(parts[0], partId, preview);
            Attachment attachment = attachments.get(parts[0]);
            if (data != null) {
                type = contentType(part(attachment, partId).typeId);
            }
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
