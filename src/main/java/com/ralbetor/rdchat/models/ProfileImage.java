/*
 * Image reference with an int bbsSeq, an img string and an int defaultImage, which can be carried
 * either by Java serialization or as an Android Parcelable. The parcel format is three values in a
 * fixed sequence: int, string, int. writeToParcel writes them, and readFromParcel reads them back
 * through the Parcel constructor that CREATOR invokes.
 */
package com.ralbetor.rdchat.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ProfileImage implements Serializable, Parcelable {
    /**
     * Applies only to Java serialization; the Parcel path does not use it.
     */
    private static final long serialVersionUID = -6931320429667413949L;
    private int bbsSeq;
    private String img;
    private int defaultImage;
    public int getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public int getBbsSeq() {
        return bbsSeq;
    }
    public void setBbsSeq(int bbsSeq) {
        this.bbsSeq = bbsSeq;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        return "ProfileImage [bbsSeq=" + bbsSeq + ", img=" + img + ", defaultImage=" + defaultImage + "]";
    }

    /**
     * Parcelling part
     */
    public static final Parcelable.Creator<ProfileImage> CREATOR = new Parcelable.Creator<ProfileImage>() {
        @Override
        public ProfileImage createFromParcel(Parcel parcel) {
            return new ProfileImage(parcel);
        }

        @Override
        public ProfileImage[] newArray(int size) {
            return new ProfileImage[size];
        }
    };

    /**
     * Kept so instances can still be created directly, since declaring the Parcel constructor
     * removes the implicit no-argument one.
     */
    public ProfileImage() {
    }

    public ProfileImage(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    // Order must match writeToParcel
    private void readFromParcel(Parcel parcel) {
        this.bbsSeq = parcel.readInt();
        this.img = parcel.readString();
        this.defaultImage = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.bbsSeq);
        parcel.writeString(this.img);
        // Reading must pull an int, a string and an int in this same sequence; reading img before
        // bbsSeq would misread the parcel data.
        parcel.writeInt(this.defaultImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
