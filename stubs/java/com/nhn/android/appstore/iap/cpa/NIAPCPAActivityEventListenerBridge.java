/*
 * Stand-in for NIAPCPAActivityEventListenerBridge of the NHN / Naver CPA SDK (shipped only as a jar with
 * Naver's store SDK, served by no registry). It carries the caller's CPACommonEventListener to
 * NIAPCPAActivity inside an Intent extra: the listener stays in this process, the parcel holds its key.
 */
package com.nhn.android.appstore.iap.cpa;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.mgc.cpa.CPACommonEventListener;

import java.util.HashMap;
import java.util.Map;

public class NIAPCPAActivityEventListenerBridge implements Parcelable {

    private static final Map<Integer, CPACommonEventListener> LISTENERS = new HashMap<>();
    private static int nextKey = 1;

    private final int key;

    public NIAPCPAActivityEventListenerBridge(CPACommonEventListener listener) {
        synchronized (LISTENERS) {
            key = nextKey++;
            LISTENERS.put(key, listener);
        }
    }

    private NIAPCPAActivityEventListenerBridge(Parcel in) {
        key = in.readInt();
    }

    public CPACommonEventListener getEventListener() {
        synchronized (LISTENERS) {
            return LISTENERS.get(key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
    }

    public static final Creator<NIAPCPAActivityEventListenerBridge> CREATOR =
            new Creator<NIAPCPAActivityEventListenerBridge>() {
                @Override
                public NIAPCPAActivityEventListenerBridge createFromParcel(Parcel in) {
                    return new NIAPCPAActivityEventListenerBridge(in);
                }

                @Override
                public NIAPCPAActivityEventListenerBridge[] newArray(int size) {
                    return new NIAPCPAActivityEventListenerBridge[size];
                }
            };
}
