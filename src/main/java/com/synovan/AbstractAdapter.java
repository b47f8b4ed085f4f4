/*
 * Base class for ad network adapters that serve both interstitial and rewarded video ads. It holds
 * a sub key, one sid per ad format and a listener list per format, which subclasses can iterate
 * when they report ad events.
 */
package com.synovan;

import com.synovan.interfaces.InterstitialAdapterApi;
import com.synovan.interfaces.InterstitialSmashListener;
import com.synovan.interfaces.RewardedVideoAdapterApi;
import com.synovan.interfaces.RewardedVideoSmashListener;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractAdapter implements InterstitialAdapterApi, RewardedVideoAdapterApi {
    protected String mSubKey;
    private int mIsSid;
    /**
     * Both sids stay 0 until their setters are called.
     */
    private int mRvSid;

    /**
     * Copy-on-write lists let subclasses walk the listeners while other threads register new ones,
     * without locking.
     */
    protected CopyOnWriteArrayList<InterstitialSmashListener> mAllInterstitialSmashes = new CopyOnWriteArrayList<>();
    protected CopyOnWriteArrayList<RewardedVideoSmashListener> mAllRewardedVideoSmashes = new CopyOnWriteArrayList<>();

    public AbstractAdapter(String subKey) {
        mSubKey = subKey;
    }

    public void setInterstitialSid(int sid) {
        mIsSid = sid;
    }

    public int getInterstitialSid() {
        return mIsSid;
    }

    public void setRewardVideoSid(int sid) {
        mRvSid = sid;
    }

    public int getRewardVideoSid() {
        return mRvSid;
    }

    /**
     * SET ALL LISTENERS FUNCTIONS
     *
     **/
    @Override
    public void addRewardedVideoListener(RewardedVideoSmashListener listener) {
        // There is no duplicate check, so a listener added twice is kept twice.
        mAllRewardedVideoSmashes.add(listener);
    }

    @Override
    public void addInterstitialListener(InterstitialSmashListener listener) {
        mAllInterstitialSmashes.add(listener);
    }

    /**
     * The default does nothing; subclasses may override it to react to a state change for an ad
     * unit.
     */
    protected void setMediationState(AbstractSmash.MEDIATION_STATE state, String adUnit){

    }

}
