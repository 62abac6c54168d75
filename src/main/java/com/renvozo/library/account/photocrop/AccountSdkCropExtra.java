/*
 * Carries a crop's clip-box settings between activities as a Parcelable. The Parcel constructor
 * reads the four fields back in the order that writeToParcel writes them.
 */
package com.renvozo.library.account.photocrop;

import android.os.Parcel;
import android.os.Parcelable;

/** The clip box of a crop: corner radius and line width in px, padding in px, width/height ratio. */
public class AccountSdkCropExtra implements Parcelable {
    public float mClipBoxRadius;
    public int mClipBoxPadding;
    /**
     * Defaults to 1, so an extra built with the no-argument constructor gives a square crop.
     */
    public float mClipBoxRatio = 1f;
    public int mClipBoxWidth;

    public AccountSdkCropExtra() {
    }

    /**
     * Must match writeToParcel in order and type (float, int, float, int); if either side changes
     * alone, the values get mixed up.
     */
    protected AccountSdkCropExtra(Parcel in) {
        mClipBoxRadius = in.readFloat();
        mClipBoxPadding = in.readInt();
        mClipBoxRatio = in.readFloat();
        mClipBoxWidth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mClipBoxRadius);
        dest.writeInt(mClipBoxPadding);
        dest.writeFloat(mClipBoxRatio);
        dest.writeInt(mClipBoxWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountSdkCropExtra> CREATOR = new Creator<AccountSdkCropExtra>() {
        @Override
        public AccountSdkCropExtra createFromParcel(Parcel in) {
            return new AccountSdkCropExtra(in);
        }

        @Override
        public AccountSdkCropExtra[] newArray(int size) {
            return new AccountSdkCropExtra[size];
        }
    };
}
