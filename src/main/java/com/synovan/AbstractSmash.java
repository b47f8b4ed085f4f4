package com.synovan;

import com.galvotor.stump.LogHelper;

import org.json.JSONObject;

/**
 * One channel of a sid's waterfall: the adapter built for the channel's "name", the channel's
 * config entry, and where the channel stands in the mediation.
 */
public abstract class AbstractSmash {

    private static final String TAG = "AbstractSmash";

    public enum MEDIATION_STATE {
        NOT_INITIATED, INIT_PENDING, INIT_FAILED, INITIATED, LOAD_PENDING, AVAILABLE, NOT_AVAILABLE, SHOWING
    }

    protected final AbstractAdapter mAdapter;
    protected final JSONObject mChannelConfig;
    protected final int mSid;
    private volatile MEDIATION_STATE mMediationState = MEDIATION_STATE.NOT_INITIATED;

    protected AbstractSmash(AbstractAdapter adapter, JSONObject channelConfig, int sid) {
        mAdapter = adapter;
        mChannelConfig = channelConfig;
        mSid = sid;
    }

    public String getName() {
        return mChannelConfig.optString("name");
    }

    public AbstractAdapter getAdapter() {
        return mAdapter;
    }

    public JSONObject getChannelConfig() {
        return mChannelConfig;
    }

    public MEDIATION_STATE getMediationState() {
        return mMediationState;
    }

    /**
     * The adapter hears every change too, for the ad unit this smash serves.
     */
    public void setMediationState(MEDIATION_STATE state) {
        LogHelper.d(TAG, getAdUnit() + " sid " + mSid + " " + getName() + " : " + mMediationState + " -> " + state);
        mMediationState = state;
        mAdapter.setMediationState(state, getAdUnit());
    }

    /**
     * PkxMediation.AD_UNIT text of the unit this smash serves.
     */
    protected abstract String getAdUnit();
}
