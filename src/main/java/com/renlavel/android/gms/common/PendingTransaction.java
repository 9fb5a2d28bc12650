package com.renlavel.android.gms.common;

/**
 * An update that could not be sent and waits for the next connect.
 */
public interface PendingTransaction {

    public String getPendingID();

    public String getRequestType();

    public String getPendingValue();

    public String getDate();

    public long getTimestamp();

    public PendingTransaction freeze();

    public boolean isDataValid();
}
