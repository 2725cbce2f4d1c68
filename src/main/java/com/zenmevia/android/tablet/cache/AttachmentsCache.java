/*
 * Singleton in-memory cache of attachment lists, keyed by attachmentKey.toString() and backed by
 * AttachmentsDb. getAttachments answers synchronously from memory or the database and can queue
 * update on the general background thread. update fills YouTube entries locally and hands other
 * keys to updateFromNet on the network thread, which builds attachments from the server's part
 * list. Both paths save through saveAttachment, which assigns ids from a counter seeded with the
 * database's highest id, and then broadcast a messages update for the conversation. The map is
 * read and written under its own lock, but the lists in it are shared by reference.
 */
package com.zenmevia.android.tablet.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.attachments.AttachmentDownloader;
import com.zenmevia.android.tablet.attachments.AttachmentKey;
import com.zenmevia.android.tablet.attachments.YoutubeAttachmentKey;
import com.zenmevia.android.tablet.data.Attachment;
import com.zenmevia.android.tablet.db.AttachmentsDb;
import com.zenmevia.android.tablet.net.api.endpoints.AttachmentEndpoint;
import com.zenmevia.android.tablet.util.ImageUtil;
import com.zenmevia.api.domain.attachment.AttachmentGetPartsResponse;
import com.zenmevia.api.domain.attachment.AttachmentPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachmentsCache extends BaseCache {
  
  private static AttachmentsCache instance;
  
  /**
   * Created lazily under the class lock. reset drops the instance, so the next call builds a new
   * cache and reloads maxId from the database.
   */
  public static synchronized AttachmentsCache getInstance() {
    if(instance == null) {
      instance = new AttachmentsCache();
    }
    
    return instance;
  }
  
  public static void reset() {
    instance = null;
  }
  
  /**
   * Map from attachmentKey.toString() to its attachment list; every access happens inside a block
   * synchronized on the map.
   */
  private final HashMap<String, List<Attachment>> attachments;
  private final Object maxIdSyncObj;
  /**
   * Highest attachment id handed out so far, guarded by maxIdSyncObj.
   */
  private int maxId;
  
  private AttachmentsCache() {
    attachments = new HashMap<String, List<Attachment>>();
    maxId = 0;
    maxIdSyncObj = new Object();
    
    synchronized(maxIdSyncObj) {
      maxId = AttachmentsDb.getMaxId();
    }
  }
  
  /**
   * Fetches the preview bytes when only a URL is known, then builds the drawable once; an
   * attachment that already has a drawable is left alone. Bitmaps smaller than the preview size on
   * both sides are passed to ImageUtil.scaleImage with that size; other bitmaps are used as
   * decoded.
   */
  private void generatePreviewImage(Attachment a) {
    if(a.getPreviewImage() == null && a.getPreviewImageUrl() != null) {
      AttachmentDownloader.downloadPreview(a);
    }
    
    if(a.getPreviewImage() != null && a.getPreviewDrawable() == null) {
      byte[] data = a.getPreviewImage();
      int maxPixels = App.getContext().getResources().getDimensionPixelSize(R.dimen.attachment_preview_size);
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      if(bitmap != null && bitmap.getHeight() < maxPixels && bitmap.getWidth() < maxPixels) {
        bitmap = ImageUtil.scaleImage(bitmap, maxPixels);
      }
        
      a.setPreviewDrawable(new BitmapDrawable(App.getContext().getResources(), bitmap));
    }
  }
  
  /**
   * Runs on the general background thread. A missing or empty cached list gets filled: YouTube
   * keys need no server call, so one attachment is built from the video id at once, and other keys
   * are queued on the network thread. A non-empty list only needs its preview drawables built.
   */
  private void update(final int convId, final AttachmentKey attachmentKey) {
    List<Attachment> aLst = null;
    
    synchronized (attachments) {
      aLst = attachments.get(attachmentKey.toString());
    }
    
    if(aLst == null || aLst.size() == 0) {
      if(attachmentKey instanceof YoutubeAttachmentKey) {
        List<Attachment> attachmentLst = new ArrayList<Attachment>();
        Attachment a = new Attachment();
        attachmentLst.add(a);
        a.setKey(attachmentKey.getAttachmentKey());
        a.setAttachmentType(attachmentKey.getType());
        a.setFileName(attachmentKey.getAttachmentKey());
        a.setUrl(((YoutubeAttachmentKey)attachmentKey).getVideoUrl());
        a.setUri(Uri.parse(a.getUrl()));
        a.setPreviewImageUrl(((YoutubeAttachmentKey)attachmentKey).getPreviewUrl());
        
        saveAttachment(a);
        
        synchronized (attachments) {
          attachments.put(attachmentKey.toString(), attachmentLst);
        }
        
        ConversationsCache.broadcastMessagesUpdate(convId, false);
      } else {
        execNetAction(new Runnable() {
          @Override
          public void run() {
            updateFromNet(convId, attachmentKey);
          }
        });
      }
    } else {
      for(Attachment a : aLst) {
        generatePreviewImage(a);
      }
      
      ConversationsCache.broadcastMessagesUpdate(convId, false);
    }
  }
  
  /**
   * Checks the map again, because an earlier queued call may have filled it in the meantime.
   * Errors 800 and 801 store one placeholder that carries the code. Any other failure stores an
   * empty list, which getAttachments treats as needing another update.
   */
  private void updateFromNet(int convId, AttachmentKey attachmentKey) {
    List<Attachment> aLst = null;
    
    synchronized(attachments) {
      aLst = attachments.get(attachmentKey.toString());
    }
       
    if(aLst == null || aLst.isEmpty()) {
      aLst = new ArrayList<Attachment>();
      
      AttachmentGetPartsResponse response = AttachmentEndpoint.getAttachmentParts(attachmentKey.getAttachmentKey());
      int errorCode = response.getErrorCode();
      if(errorCode == 0 && response.getParts() != null) {
        for(AttachmentPart aPart : response.getParts()) {
          Attachment a = new Attachment();
          aLst.add(a);
          a.setKey(attachmentKey.getAttachmentKey());
          a.setAttachmentType(attachmentKey.getType());
          
          a.setPartId(aPart.getPartId());
          a.setTypeId(aPart.getTypeId());
          a.setFileName(Uri.decode(aPart.getFileName()));
          a.setFileSize(aPart.getFileSize());
          a.setUrl(aPart.getUrl());
          a.setPreviewImageUrl(aPart.getPreviewUrl());

          // A null file name falls back to key and part id; for example, key abc with part 3 gives
          // abc_3.
          if(a.getFileName() == null) {
            a.setFileName(a.getKey() + "_" + a.getPartId());
          }
          
          saveAttachment(a);
       
          generatePreviewImage(a);
        }
      } else if(errorCode == 801 || errorCode == 800) {
        aLst = new ArrayList<Attachment>();
        
        Attachment a = new Attachment();
        aLst.add(a);
        a.setKey(attachmentKey.getAttachmentKey());
        a.setAttachmentType(attachmentKey.getType());
        a.setFileName(a.getKey());
        a.setErrorCode(errorCode);
        
        saveAttachment(a);
      }
      
      synchronized(attachments) {
        attachments.put(attachmentKey.toString(), aLst);
      }
    }
    
    ConversationsCache.broadcastMessagesUpdate(convId, false);
  }
  
  /**
   * Removes the database row on the db thread; the cached list is not changed here.
   */
  public void deleteAttachment(final Attachment attachment) {
    execDbAction(new Runnable() {
      @Override
      public void run() {
        AttachmentsDb.deleteAttachment(attachment);
      }
    });
  }
  
  /**
   * Reads from memory, else from the database. A database result is cached only when it is
   * non-empty, so keys with no attachments reach the database on each call. With update set, a
   * refresh is queued when nothing is found, or when any attachment has a preview source but no
   * drawable yet. The returned list may be null or empty.
   */
  public List<Attachment> getAttachments(final int convId, final AttachmentKey attachmentKey, boolean update) {
    List<Attachment> aLst = null;
    
    synchronized(attachments) {
      aLst = attachments.get(attachmentKey.toString());
      
      if(aLst == null) {
        aLst = AttachmentsDb.getAttachments(attachmentKey);
        if(aLst != null && aLst.size() > 0) {
          attachments.put(attachmentKey.toString(), aLst);
        }
      }
    }
    
    if(update) {
      boolean doUpdateRequest = aLst == null || aLst.isEmpty();
      if(aLst != null) {
        for(Attachment a : aLst) {
          if((a.getPreviewImageUrl() != null || a.getPreviewImage() != null) && a.getPreviewDrawable() == null) {
            doUpdateRequest = true;
            break;
          }
        }
      }
      
      if(doUpdateRequest) {
        execAction(new Runnable() {
          @Override
          public void run() {
            update(convId, attachmentKey);
          }
        });
      }
    }
    
    return aLst;
  }
  
  /**
   * An id of 0 means none is assigned yet. Ids continue from maxId, so with maxId 41 the next new
   * attachment gets 42. The id is set at once, while the database write is queued on the db
   * thread.
   */
  public void saveAttachment(final Attachment attachment) {
    synchronized(maxIdSyncObj) {
      if(attachment.getId() == 0) {
        attachment.setId(++maxId);
      }
    }
    
    execDbAction(new Runnable() {
      @Override
      public void run() {
        AttachmentsDb.saveAttachment(attachment);
      }
    });
  }
}
