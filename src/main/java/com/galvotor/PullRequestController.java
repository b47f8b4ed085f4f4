/*
 * Keeps one process-wide map from placement id to request controller, so every caller asking for
 * the same id shares one controller and its cache. The two-argument getPullController creates a
 * controller on first request and returns the stored one afterwards, while the one-argument form
 * only looks up. Priority updates and clearCache act on the stored controllers, and the id queries
 * forward to the license manager.
 */
package com.galvotor;

import android.content.Context;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PullRequestController {

    private static PullRequestController mRequestController;
    private Context mContext;
    private HashMap<Integer, IPkxController> mCacheMap = new HashMap<>();

    private PullRequestController(Context context) {
        mContext = context;
    }

    /**
     * Creates the singleton lazily under a class lock and stores the application context rather
     * than the context passed in.
     */
    public static PullRequestController getInstance(Context context) {
        synchronized (PullRequestController.class) {
            if (mRequestController == null) {
                mRequestController = new PullRequestController(context.getApplicationContext());
            }

        }
        return mRequestController;
    }

    /**
     * The size is used only when the pid is new. For example, calling with (5, 1) and then (5, 3)
     * returns the same controller, built with size 1.
     */
    public IPkxController getPullController(int pid, int size){
        if(mCacheMap.containsKey(pid)){
            return mCacheMap.get(pid);
        }else{

            IPkxController controller = new RequestController(mContext,pid,size);
            mCacheMap.put(pid,controller);
            return controller;
        }
    }

    public IPkxController getPullController(int pid){
        if(mCacheMap.containsKey(pid)){
            return mCacheMap.get(pid);
        }else{
            return null;
        }
    }

    /**
     * Destroys every stored controller before emptying the map, so later lookups build fresh ones.
     */
    public void clearCache(){
        for (Map.Entry<Integer, IPkxController> entry : mCacheMap.entrySet()) {
            entry.getValue().destroy();
        }
        mCacheMap.clear();
    }

    // The value of priority changing will be notified to controller
    public void updatePriorityChange(int sid, String[] priorityArray){
        String newPriority = Utils.arrayToString(priorityArray);
        LogHelper.d("PullRequest", "newPriority:" + newPriority + " sid:" + sid);
        // A null array is logged but otherwise ignored, and an sid with no stored controller is
        // skipped.
        if(mCacheMap != null && priorityArray != null){
            IPkxController changeController = mCacheMap.get(sid);
            if(changeController != null)
                changeController.setPriority(priorityArray);
        }
    }

    public List<String> getAids(int sid){
        return ToughLicenseManager.getInstance(mContext).getAdmobInterstitialId(sid);
    }

    public Set<Integer> getSids(){
        return ToughLicenseManager.getInstance(mContext).getSids();
    }

}
