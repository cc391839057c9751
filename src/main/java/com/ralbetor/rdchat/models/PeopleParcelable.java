/*
 * Parcelable form of a member record that carries the same profile attributes between Android
 * components in a Parcel. It holds two ints and ten strings, but no presence flag, email or chat
 * uid. Writing goes through writeToParcel. Reading goes through CREATOR, which calls the Parcel
 * constructor, which calls readFromParcel, so both methods must walk the twelve values in the same
 * sequence.
 */
package com.ralbetor.rdchat.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PeopleParcelable implements Parcelable {
    private int mbrSeq;
    private String ninm;
    private int age;
    private String gender;
    private String img;
    private String interest;
    private String intd;
    private String ctryCd;
    private String cityCd;
    private String ctryCdNm;
    private String cityCdNm;
    private String favoriteYn;

    public String getFavoriteYn() {
        return favoriteYn;
    }
    public void setFavoriteYn(String favoriteYn) {
        this.favoriteYn = favoriteYn;
    }
    public String getIntd() {
        return intd;
    }
    public void setIntd(String intd) {
        this.intd = intd;
    }
    public String getNinm() {
        return ninm;
    }
    public void setNinm(String ninm) {
        this.ninm = ninm;
    }
    public int getMbrSeq() {
        return mbrSeq;
    }
    public void setMbrSeq(int mbrSeq) {
        this.mbrSeq = mbrSeq;
    }
    public int getAge() {
        return age;
    }
    public void setAge(int age) {
        this.age = age;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getInterest() {
        return interest;
    }
    public void setInterest(String interest) {
        this.interest = interest;
    }
    public String getCtryCd() {
        return ctryCd;
    }
    public void setCtryCd(String ctryCd) {
        this.ctryCd = ctryCd;
    }
    public String getCityCd() {
        return cityCd;
    }
    public void setCityCd(String cityCd) {
        this.cityCd = cityCd;
    }
    public String getCtryCdNm() {
        return ctryCdNm;
    }
    public void setCtryCdNm(String ctryCdNm) {
        this.ctryCdNm = ctryCdNm;
    }
    public String getCityCdNm() {
        return cityCdNm;
    }
    public void setCityCdNm(String cityCdNm) {
        this.cityCdNm = cityCdNm;
    }
    @Override
    public String toString() {
        // Prints the fields without quoting, so a null string and the literal text null look
        // identical in the output.
        return "People [mbrSeq=" + mbrSeq + ", ninm=" + ninm + ", age=" + age + ", gender=" + gender + ", img=" + img + ", interest=" + interest + ", ctryCd=" + ctryCd + ", cityCd="
                + cityCd + ", ctryCdNm=" + ctryCdNm + ", cityCdNm=" + cityCdNm + ", intd=" + intd + ", favoriteYn=" + favoriteYn + "]";
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances when a
     * Parcel is unmarshalled; renaming it or making it non-static breaks that.
     */
    public static final Creator<PeopleParcelable> CREATOR = new Creator<PeopleParcelable>() {

        @Override
        public PeopleParcelable[] newArray(int size) {
            return new PeopleParcelable[size];
        }

        @Override
        public PeopleParcelable createFromParcel(Parcel source) {
            return new PeopleParcelable(source);
        }
    };

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one; all
     * fields start at 0 or null.
     */
    public PeopleParcelable() {
    }

    public PeopleParcelable(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        // Returning 0 means no special objects such as file descriptors are flattened, which holds
        // because only ints and strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel
        dest.writeInt(mbrSeq);
        // The write sequence is mbrSeq, ninm, age, gender, img, interest, ctryCd, cityCd,
        // ctryCdNm, cityCdNm, intd, favoriteYn. This differs from the field declaration order:
        // intd comes after cityCdNm here.
        dest.writeString(ninm);
        dest.writeInt(age);
        dest.writeString(gender);
        dest.writeString(img);
        dest.writeString(interest);
        dest.writeString(ctryCd);
        dest.writeString(cityCd);
        dest.writeString(ctryCdNm);
        dest.writeString(cityCdNm);
        // Moving this write without moving its matching read raises no error, because both
        // neighbours are strings; the values just land in the wrong fields, for example intd would
        // receive the cityCdNm text.
        dest.writeString(intd);
        dest.writeString(favoriteYn);
    }

    private void readFromParcel(Parcel src) {

        mbrSeq = src.readInt();
        ninm = src.readString();
        age = src.readInt();
        gender = src.readString();
        img = src.readString();
        interest = src.readString();
        ctryCd = src.readString();
        cityCd = src.readString();
        ctryCdNm = src.readString();
        cityCdNm = src.readString();
        intd = src.readString();
        favoriteYn = src.readString();
    }

}
