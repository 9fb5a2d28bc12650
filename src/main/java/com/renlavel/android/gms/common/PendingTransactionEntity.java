/*
 * Holds one pending transaction as five values fixed at construction and exposes them through the
 * PendingTransaction getters. freeze() hands back this same instance rather than a copy, and
 * isDataValid() answers true in every case, so callers can use any instance directly as its own
 * frozen form.
 */
package com.renlavel.android.gms.common;

import android.os.Parcel;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;

public class PendingTransactionEntity implements SafeParcelable, PendingTransaction{

    private String pendingID;
    private String requestType;
    private String pendingValue;
    private String date;
    private long timestamp;

    /**
     * No argument is checked here: null strings and any timestamp value are stored as given and
     * come back unchanged from the getters.
     */
    public PendingTransactionEntity(String pendingID, String requestType, String pendingValue, String date, long timestamp){
        this.pendingID = pendingID;
        this.requestType = requestType;
        this.pendingValue = pendingValue;
        this.date = date;
        this.timestamp = timestamp;
    }

    @Override
    public String getPendingID() {
        return this.pendingID;
    }

    @Override
    public String getRequestType() {
        return this.requestType;
    }

    @Override
    public String getPendingValue() {
        return this.pendingValue;
    }

    @Override
    public String getDate() {
        return this.date;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int describeContents() {
        // Zero tells the Parcelable contract that the instance carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Does nothing
    }


    @Override
    public PendingTransaction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

}
