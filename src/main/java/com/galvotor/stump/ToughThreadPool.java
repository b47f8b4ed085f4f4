/*
 * Runs submitted tasks on one shared ThreadPoolExecutor, created lazily behind a synchronized
 * singleton; the static executeRunnable simply forwards to the instance.
 */
package com.galvotor.stump;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ToughThreadPool {
  private static ToughThreadPool mInstance;
  private static final int CORE_POOL_SIZE = 5;  
  private static final int MAXIMUM_POOL_SIZE = 50;
  private static final int KEEP_ALIVE = 1;
  private static final int QUEUE_SIZE = 200;
  
  private static final ThreadFactory sThreadFactory = new ThreadFactory() {
    private final AtomicInteger mCount = new AtomicInteger(1);
    public Thread newThread(Runnable r) {
      // Threads are numbered from 1 in creation order, so the first is named ToughThread #1.
      return new Thread(r, "ToughThread #" + mCount.getAndIncrement());
    }
  };
  private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(QUEUE_SIZE);
  /**
   * Beyond the 5 core threads, new threads start only once the 200-slot queue is full; with 50
   * threads busy and the queue full, execute rejects the task under the executor's default policy.
   */
  private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
          KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
  
  private ToughThreadPool() {
    
  }
  
  public synchronized static ToughThreadPool getInstance() {
    if (mInstance == null) {
      mInstance  = new ToughThreadPool();
    }
    return mInstance;
  }
  
  public void execute(final Runnable runnable) {
    mThreadPool.execute(runnable);
  }
  
  public static void executeRunnable(final Runnable r) {
    getInstance().execute(r);
  }
}
