/*
 * Gives every cache subclass three shared background queues: general, database and network. Each
 * is a HandlerThread at background priority, started once when the class loads. Actions on one
 * queue run one at a time in the order they were posted; the network queue also lets an action
 * jump to the front or a pending one be dropped.
 */
package com.zenmevia.android.tablet.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public abstract class BaseCache {
  
  private static class AsyncHandler extends Handler { 
    public AsyncHandler(Looper l) {
      super(l);
    }
  }
  
  private static AsyncHandler handler;
  private static AsyncHandler dbHandler;
  private static AsyncHandler netHandler;
  
  static {
    HandlerThread ht = new HandlerThread("AsyncHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    ht.start();
    handler = new AsyncHandler(ht.getLooper());
    
    ht = new HandlerThread("AsyncDbHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    ht.start();
    dbHandler = new AsyncHandler(ht.getLooper());
    
    ht = new HandlerThread("AsyncNetHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    ht.start();
    netHandler = new AsyncHandler(ht.getLooper());
  }

  protected void execAction(Runnable action) {
    handler.post(action);
  }
  
  protected void execDbAction(Runnable action) {
    dbHandler.post(action);
  }
  
  protected void execNetAction(Runnable action) {
    netHandler.post(action);
  }
  
  /**
   * Puts the action ahead of everything already queued on the network thread.
   */
  protected void execNetActionImmediately(Runnable action) {
    netHandler.postAtFrontOfQueue(action);
  }
  
  /**
   * Drops pending posts of this same Runnable instance that have not started yet.
   */
  protected void removeNetAction(Runnable action) {
    netHandler.removeCallbacks(action);
  }
}
