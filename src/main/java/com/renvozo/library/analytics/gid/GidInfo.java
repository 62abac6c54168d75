/*
 * Bundles a gid with its status, its update time and the device identifiers. Two constructors read
 * the identifiers last saved in storage through readStored. The one taking a TeemoConfig reads the
 * current identifiers from the device, Build.MODEL and storage. Android id, IMEI and ICCID are
 * filled only when the mode allows it. Otherwise those three fields stay "", and mMac, mAdsId,
 * mVaid and mAaid always stay "", unless set from outside.
 */
package com.renvozo.library.analytics.gid;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.TeemoConfig;
import com.renvozo.library.analytics.base.contract.Gid;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.base.storage.StorageManager;
import com.renvozo.library.analytics.base.utils.DeviceUtil;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

/**
 * A gid with the device identifiers it was given for: the stored ones (what the last refresh
 * sent) or the device's current ones.
 */
public class GidInfo implements Gid.GidModel {
    /** The format version of the stored gid data this code writes. */
    static final int VERSION = 1;

    private String id;
    private int status;
    private long updateTime;
    public String mImei = "";
    public String mIccId = "";
    public String mAndroidId = "";
    public String mMac = "";
    public String mAdsId = "";
    public String mGuuId = "";
    public String mVaid = "";
    public String mOaid = "";
    public String mAaid = "";
    public String mDeviceModel = "";

    /** The stored gid and identifiers; in basic mode or while refreshes are blocked, no device ids. */
    public GidInfo(@Nullable String id, boolean basicMode, boolean refreshBlocked) {
        // Without a TeemoContext only the id is set; status and time stay 0 and every identifier
        // stays "".
        this.id = id == null ? "" : id;
        TeemoContext tc = TeemoContext.getInstance();
        if (tc != null) {
            readStored(tc.getStorageManager(), !basicMode && !refreshBlocked);
            status = tc.getGidStatus();
            updateTime = tc.getGidUpdateTime();
        }
    }

    /** The stored identifiers with the given gid, status and time. */
    public GidInfo(@Nullable String id, int status, long updateTime) {
        this.id = id == null ? "" : id;
        this.status = status;
        this.updateTime = updateTime;
        // Unlike the first constructor, this one takes status and time from the caller, and only
        // basic mode withholds the device ids.
        TeemoContext tc = TeemoContext.getInstance();
        if (tc != null) {
            readStored(tc.getStorageManager(), !tc.isBasicMode());
        }
    }

    /** The device's identifiers now, as the privacy setting allows them, with the stored gid. */
    public GidInfo(TeemoConfig config) {
        StorageManager storage = config.getStorageManager();
        Context c = config.getContext();
        id = nonNull(storage.get(Persistence.KEY_GID));
        status = config.getGidStatus();
        updateTime = config.getGidUpdateTime();
        // Model here is the live Build.MODEL, while readStored takes the model saved under
        // KEY_GID_MODEL; oaid comes from storage in both paths.
        mGuuId = nonNull(DeviceUtil.IdentifyUtil.getGuuid(c, "", config));
        mOaid = nonNull(storage.get(Persistence.KEY_OAID));
        mDeviceModel = nonNull(Build.MODEL);
        if (!config.isBasicMode()) {
            mAndroidId = nonNull(DeviceUtil.IdentifyUtil.getAndroidIdIfAllowed(c, "", config));
            mImei = nonNull(DeviceUtil.IdentifyUtil.getImeiIfAllowed(c, "", config));
            mIccId = nonNull(DeviceUtil.IdentifyUtil.getIccidIfAllowed(c, "", config));
        }
    }

    /**
     * Guuid, oaid and model are always read. When withDeviceIds is false, the three device ids
     * keep their current values, which are "" in both callers.
     */
    private void readStored(StorageManager storage, boolean withDeviceIds) {
        mGuuId = nonNull(storage.get(Persistence.GUUID));
        mOaid = nonNull(storage.get(Persistence.KEY_OAID));
        mDeviceModel = nonNull(storage.get(Persistence.KEY_GID_MODEL));
        if (withDeviceIds) {
            mAndroidId = nonNull(storage.get(Persistence.ANDROID_ID));
            mImei = nonNull(storage.get(Persistence.IMEI));
            mIccId = nonNull(storage.get(Persistence.ICCID));
        }
    }

    private static String nonNull(@Nullable String s) {
        return s == null ? "" : s;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getVersion() {
        return VERSION;
    }

    /**
     * Replaces only the id and status and keeps the update time and identifiers; a null id becomes
     * "".
     */
    public void update(@Nullable String id, int status) {
        this.id = nonNull(id);
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints only the id, status and model, leaving the identifiers out of the text.
        return "GidInfo{id=" + id + ", status=" + status + ", model=" + mDeviceModel + "}";
    }
}
