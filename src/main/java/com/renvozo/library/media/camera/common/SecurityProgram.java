/*
 * Carries a security program's package name and display name, and can be passed between Android
 * components as a Parcel.
 */
package com.renvozo.library.media.camera.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A known security program (by package name) that may block the camera.
 */
public class SecurityProgram implements Parcelable {
    private final String packageName;
    private final String name;

    public SecurityProgram(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    /**
     * Reads the strings in the order writeToParcel writes them, package name first; changing one
     * order without the other swaps the two fields.
     */
    protected SecurityProgram(Parcel in) {
        packageName = in.readString();
        name = in.readString();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android unparcels the class through this public static CREATOR field.
     */
    public static final Creator<SecurityProgram> CREATOR = new Creator<SecurityProgram>() {
        @Override
        public SecurityProgram createFromParcel(Parcel in) {
            return new SecurityProgram(in);
        }

        @Override
        public SecurityProgram[] newArray(int size) {
            return new SecurityProgram[size];
        }
    };

    @Override
    public String toString() {
        return "SecurityProgram{" + packageName + ", " + name + "}";
    }
}
