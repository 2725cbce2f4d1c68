/*
 * Uploads a message's local file attachments to the server in steps that can be resumed.
 * uploadAttachments makes sure a draft record and a server attachment key exist. For each
 * attachment it registers a part, posts the preview and file bytes to S3 through amazonUpload with
 * the signed form fields the server returned, and then reports the part as uploaded. Progress
 * flags and S3 fields are saved to the database after each step, so a call that returns false can
 * be repeated and skips the steps already done. On success the server key is written to every
 * attachment and to the message.
 */
package com.zenmevia.android.tablet.attachments;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.data.Attachment;
import com.zenmevia.android.tablet.data.AttachmentUpload;
import com.zenmevia.android.tablet.data.DraftAttachment;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.db.AttachmentUploadsDb;
import com.zenmevia.android.tablet.db.AttachmentsDb;
import com.zenmevia.android.tablet.db.DraftAttachmentsDb;
import com.zenmevia.android.tablet.net.api.endpoints.AttachmentEndpoint;
import com.zenmevia.api.domain.attachment.AmazonS3Upload;
import com.zenmevia.api.domain.attachment.AttachmentAddPartResponse;
import com.zenmevia.api.domain.attachment.AttachmentCreateResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentUploader {
  
  /**
   * Multipart boundary used both in the Content-Type header and between form parts; it must not
   * appear inside any field value or file body.
   */
  private static final String BOUNDARY = "AaB03x";
  
  /**
   * Returns true only after every attachment is uploaded and confirmed. Any server error code,
   * failed S3 post or non-204 reply returns false at once, and the steps already finished stay
   * saved.
   */
  public static boolean uploadAttachments(Message message) {
    // The message's draft attachment key finds the local draft record; when none exists, a new one
    // is saved under that key.
    DraftAttachment draftAttachment = DraftAttachmentsDb.getDraftAttachment(message.getDraftAttachmentKey());
    if(draftAttachment == null) {
      draftAttachment = new DraftAttachment();
      draftAttachment.setDraftKey(message.getDraftAttachmentKey());
      DraftAttachmentsDb.saveDraftAttachment(draftAttachment);
    }

    // Local attachments are looked up under a file key built from the draft key; the final loop
    // later sets each one's key to the server key.
    List<Attachment> attachments = AttachmentsDb.getAttachments(new FileAttachmentKey(draftAttachment.getDraftKey()));
    
    // A null key means the server attachment was never created. It is created once and saved at
    // once, so later retries reuse it.
    if(draftAttachment.getKey() == null) {
      AttachmentCreateResponse createAttachmentResponse = AttachmentEndpoint.createAttachment();
      if(createAttachmentResponse.getErrorCode() != 0 || createAttachmentResponse.getAttachmentKey() == null) {
        return false;
      }
      
      draftAttachment.setKey(createAttachmentResponse.getAttachmentKey());
      DraftAttachmentsDb.saveDraftAttachment(draftAttachment);
    }
    
    for(Attachment attachment : attachments) {
      byte[] previewImage = null;
      
      // Each attachment has up to two upload records, one for the file and one for its preview,
      // looked up by attachment id and the preview flag.
      AttachmentUpload attachmentUpload = AttachmentUploadsDb.getUpload(attachment.getId(), false);
      AttachmentUpload previewAttachmentUpload = AttachmentUploadsDb.getUpload(attachment.getId(), true);
      
      // only attachments of type 1 and 2 carry a preview image
      boolean previewUpload = attachment.getTypeId() == 1 || attachment.getTypeId() == 2;
      
      // New records exist only in memory here; they are first saved when the part is registered
      // below.
      if(attachmentUpload == null) {
        attachmentUpload = new AttachmentUpload();
        attachmentUpload.setAttachmentId(attachment.getId());
        attachmentUpload.setPreview(false);
      }
      
      if(previewUpload && previewAttachmentUpload == null) {
        previewAttachmentUpload = new AttachmentUpload();
        previewAttachmentUpload.setAttachmentId(attachment.getId());
        previewAttachmentUpload.setPreview(true);
      }
      
      // Preview bytes are loaded only while the preview is still unsent. If getPreviewImage
      // returns null, no preview is announced to the server or uploaded.
      if(previewUpload && !previewAttachmentUpload.isUploaded()) {
        previewImage = attachment.getPreviewImage();
      }
      
      // A part id of -1 marks a part not yet registered. Registering returns the part id and the
      // signed S3 fields for the file, plus preview fields when a preview was announced.
      if(attachment.getPartId() == -1) {
        AttachmentAddPartResponse addPartResponse = AttachmentEndpoint.addAttachmentPart(
            draftAttachment.getKey(), 
            attachment.getTypeId(), 
            attachment.getFileName(), 
            attachment.getFileSize(), 
            previewImage != null);
        
        if(addPartResponse.getErrorCode() != 0 || addPartResponse.getAmazonS3Upload() == null) {
          return false;
        }
        
        attachment.setPartId(addPartResponse.getPartId());
        AmazonS3Upload s3Upload = addPartResponse.getAmazonS3Upload();
        attachmentUpload.setAwsAccessKeyId(s3Upload.getAwsAccessKeyId());
        attachmentUpload.setBucketName(s3Upload.getBucketName());
        attachmentUpload.setKey(s3Upload.getKey());
        attachmentUpload.setAcl(s3Upload.getAcl());
        attachmentUpload.setContentType(s3Upload.getContentType());
        attachmentUpload.setContentDisposition(s3Upload.getContentDisposition());
        attachmentUpload.setStorageClass(s3Upload.getStorageClass());
        attachmentUpload.setPolicy(s3Upload.getPolicy());
        attachmentUpload.setSignature(s3Upload.getSignature());
        
        // Saving the part id and the S3 fields before any upload lets a retry skip registration
        // and post with the same fields.
        AttachmentsDb.saveAttachment(attachment);
        AttachmentUploadsDb.saveUpload(attachmentUpload);
        
        if(addPartResponse.getPreviewAmazonS3Upload() != null) {
          AmazonS3Upload previewS3Upload = addPartResponse.getPreviewAmazonS3Upload();
          previewAttachmentUpload.setAwsAccessKeyId(previewS3Upload.getAwsAccessKeyId());
          previewAttachmentUpload.setBucketName(previewS3Upload.getBucketName());
          previewAttachmentUpload.setKey(previewS3Upload.getKey());
          previewAttachmentUpload.setAcl(previewS3Upload.getAcl());
          previewAttachmentUpload.setContentType(previewS3Upload.getContentType());
          previewAttachmentUpload.setContentDisposition(previewS3Upload.getContentDisposition());
          previewAttachmentUpload.setStorageClass(previewS3Upload.getStorageClass());
          previewAttachmentUpload.setPolicy(previewS3Upload.getPolicy());
          previewAttachmentUpload.setSignature(previewS3Upload.getSignature());
          
          AttachmentUploadsDb.saveUpload(previewAttachmentUpload);
        }
      }
      
      // The preview goes first. It needs no setPartUploaded call, so it is marked complete as soon
      // as S3 accepts it.
      if(previewImage != null && previewAttachmentUpload != null && !previewAttachmentUpload.isUploaded()) {
        if(!amazonUpload(attachment, previewAttachmentUpload, previewImage)) {
          return false;
        }
      
        previewAttachmentUpload.setUploaded(true);
        previewAttachmentUpload.setComplete(true);
        AttachmentUploadsDb.saveUpload(previewAttachmentUpload);
      }
      
      // The uploaded and complete flags are separate steps, so a failure in setPartUploaded does
      // not resend the file on the next call.
      if(!attachmentUpload.isUploaded()) {
        if(!amazonUpload(attachment, attachmentUpload, null)) {
          return false;
        }
        
        attachmentUpload.setUploaded(true);
        AttachmentUploadsDb.saveUpload(attachmentUpload);
      }
      
      if(!attachmentUpload.isComplete()) {
        if(AttachmentEndpoint.setPartUploaded(draftAttachment.getKey(), attachment.getPartId()).getErrorCode() != 0) {
          return false;
        }
        
        attachmentUpload.setComplete(true);
        AttachmentUploadsDb.saveUpload(attachmentUpload);
      }
    }
    
    // attachment upload is complete, save attachment with draft attachment key
    for(Attachment attachment : attachments) {
      attachment.setKey(draftAttachment.getKey());
      AttachmentsDb.saveAttachment(attachment);
    }
    
    // set draft attachment key on message and be done with it
    message.setDraftAttachmentKey(draftAttachment.getKey());
    return true;
  }
  
  /**
   * Posts one file or preview to S3 as a multipart form: the stored signed fields, then a file
   * field holding preview when it is non-null, otherwise the content at the attachment's Uri.
   * Returns true only on HTTP 204.
   */
  private static boolean amazonUpload(Attachment a, AttachmentUpload au, byte[] preview) {
    // define key/values
    Map<String, String> kv = new HashMap<String, String>();
    kv.put("key", au.getKey());
    kv.put("AWSAccessKeyId", au.getAwsAccessKeyId());
    kv.put("acl", au.getAcl());
    kv.put("policy", au.getPolicy());
    kv.put("signature", au.getSignature());
    kv.put("Content-Type", au.getContentType());
    kv.put("Content-Disposition", au.getContentDisposition());
    kv.put("x-amz-storage-class", au.getStorageClass());

    // upload
    App.debug("uploading " + au.getKey());

    StringBuffer requestBuffer = new StringBuffer();
    // HashMap order is unspecified, so the signed fields come in any order; the file field is
    // always written after all of them.
    for(String k : kv.keySet()) {
      requestBuffer.append("--"); 
      requestBuffer.append(BOUNDARY);
      requestBuffer.append("\r\n");
      requestBuffer.append(String.format("Content-Disposition: form-data; name=\"%s\"", k));
      requestBuffer.append("\r\n");
      requestBuffer.append("\r\n");
      requestBuffer.append(kv.get(k));
      requestBuffer.append("\r\n");
    }
    
    // Header of the file part; the content bytes follow directly after the blank line.
    requestBuffer.append("--"); 
    requestBuffer.append(BOUNDARY); 
    requestBuffer.append("\r\n");
    requestBuffer.append(String.format("Content-Disposition: form-data; name=\"%s\"", "file"));
    requestBuffer.append("\r\n"); 
    requestBuffer.append("\r\n");
    
    // Closing delimiter, with the trailing -- that ends the multipart body.
    StringBuffer requestEnd = new StringBuffer();
    requestEnd.append("\r\n"); 
    requestEnd.append("--"); 
    requestEnd.append(BOUNDARY);
    requestEnd.append("--");
    requestEnd.append("\r\n");

    HttpURLConnection conn = null;
    OutputStream out = null;
    InputStream in = null;
    boolean result = false;
    
    // The exact body size for fixed-length streaming: header text plus closing text plus content
    // bytes. For example, a 900-byte header, a 12-byte end and a 50000-byte file give 50912.
    int totalLength = requestBuffer.toString().getBytes().length + requestEnd.toString().getBytes().length + (preview != null ? preview.length : a.getFileSize());
    
    // Only an exception uses up a try, allowing two tries in all. A reply with any status code
    // breaks the loop, so a non-204 answer is not retried.
    int tries = 2;
    while(tries > 0) {
      try {
        // The upload URL comes from a format string in resources with the bucket name filled in.
        URL url = new URL(String.format(App.getContext().getString(R.string.attachment_upload_url), au.getBucketName()));
        conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setRequestProperty("Content-Type", String.format("multipart/form-data, boundary=%s", BOUNDARY));
        // Fixed-length mode streams the body without buffering it. The bytes written must equal
        // totalLength, so the file must have exactly getFileSize bytes; otherwise the write throws
        // and counts as a failed try.
        conn.setFixedLengthStreamingMode(totalLength);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
  
        out = conn.getOutputStream();
        
        byte[] request = requestBuffer.toString().getBytes();
        out.write(request, 0, request.length);
        out.flush();
        
        if(preview != null) {
          in = new ByteArrayInputStream(preview);          
        } else {
          in = App.getContext().getContentResolver().openInputStream(a.getUri());
        }
        
        byte[] buffer = new byte[1024];
        int len = 0;
        // read returns -1 at the end of the stream, which ends the copy.
        while((len = in.read(buffer)) > 0) {
          out.flush();
          out.write(buffer, 0, len);
        }
        
        out.flush();
        
        request = requestEnd.toString().getBytes();
        out.write(request, 0, request.length);
        out.flush();
        
        // Reading the response code completes the request.
        int responseCode = conn.getResponseCode();
        App.debug("got response code: " + responseCode);
        result = responseCode == 204;
        break;
      } catch (Exception e) {
        App.error("failed to upload file", e);
        tries--;
      } finally {
        if(in != null) {
          try { in.close(); } catch (Exception ignored) { }
        }

        if(out != null) {
          try { out.close(); } catch (Exception ignored) { }
        }

        if(conn != null) {
          conn.disconnect();
        }
      }
    }

    return result;
  }
}
