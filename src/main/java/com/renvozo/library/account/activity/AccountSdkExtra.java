package com.renvozo.library.account.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.library.account.open.MTAccount;

/**
 * What an account H5 page opens with: its url, the client id, and how it loads.
 */
public class AccountSdkExtra implements Parcelable {
    public String url;
    public String mCurClientId;
    public boolean addToken = true;
    public boolean fromLogin;
    public boolean mIsLocalUrl;
    public boolean mIsInitMTAppClientInfo;
    public boolean mIsInvisibleActivity;
    public boolean mIsNoticeLogout;
    public String mLocalModular;
    public String mLocalModularAssetsPath;
    public String userAgent;

    public AccountSdkExtra(String clientId) {
        this.mCurClientId = clientId;
    }

    protected AccountSdkExtra(Parcel in) {
        url = in.readString();
        mCurClientId = in.readString();
        addToken = in.readByte() != 0;
        fromLogin = in.readByte() != 0;
        mIsLocalUrl = in.readByte() != 0;
        mIsInitMTAppClientInfo = in.readByte() != 0;
        mIsInvisibleActivity = in.readByte() != 0;
        mIsNoticeLogout = in.readByte() != 0;
        mLocalModular = in.readString();
        mLocalModularAssetsPath = in.readString();
        userAgent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(mCurClientId);
        dest.writeByte((byte) (addToken ? 1 : 0));
        dest.writeByte((byte) (fromLogin ? 1 : 0));
        dest.writeByte((byte) (mIsLocalUrl ? 1 : 0));
        dest.writeByte((byte) (mIsInitMTAppClientInfo ? 1 : 0));
        dest.writeByte((byte) (mIsInvisibleActivity ? 1 : 0));
        dest.writeByte((byte) (mIsNoticeLogout ? 1 : 0));
        dest.writeString(mLocalModular);
        dest.writeString(mLocalModularAssetsPath);
        dest.writeString(userAgent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountSdkExtra> CREATOR = new Creator<AccountSdkExtra>() {
        @Override
        public AccountSdkExtra createFromParcel(Parcel in) {
            return new AccountSdkExtra(in);
        }

        @Override
        public AccountSdkExtra[] newArray(int size) {
            return new AccountSdkExtra[size];
        }
    };

    public String getAccessToken() {
        return addToken ? MTAccount.getAccessToken() : null;
    }

    public long getAccessTokenExpireAt() {
        return addToken ? MTAccount.getAccessTokenExpireAt() : 0;
    }

    public String getRefreshToken() {
        return addToken ? MTAccount.getRefreshToken() : null;
    }

    public long getRefreshTokenExpireAt() {
        return addToken ? MTAccount.getRefreshTokenExpireAt() : 0;
    }
}
