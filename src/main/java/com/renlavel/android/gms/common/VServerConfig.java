/*
 * Carries a server's connection and account values as eight strings set once in the constructor
 * and read back through getters, with no setters. Several getters return a field under another
 * name: getAddress gives the ip value, getIdentifier the port value, getRoom the realtime room id
 * and getParticipantID the current participant id.
 */
package com.renlavel.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class stores Renlavel Platform Server's account Details
 */
public class VServerConfig implements Parcelable{

    private String ip, port, clientid, realtimeroomid, currentParticipantid, cne, usr, pwd;

    public VServerConfig(String ip, String port, String clientID, String realtimeroomid, String currentParticipantid, String cne, String usr, String pwd){
        this.ip = ip;
        this.port = port;
        this.clientid = clientID;
        this.realtimeroomid = realtimeroomid;
        this.currentParticipantid = currentParticipantid;
        this.cne = cne;
        this.usr = usr;
        this.pwd = pwd;
    }

    public String getUsr() {
        return usr;
    }

    public String getPwd() {
        return pwd;
    }

    public String getClientid() {
        return clientid;
    }

    public String getAddress(){
        return this.ip;
    }

    public String getIdentifier(){
        return this.port;
    }

    public String getRoom(){
        return this.realtimeroomid;
    }

    /**
     * Returns the stored value only when it is non-null and non-empty; otherwise returns an empty
     * string, so callers never receive null. For cne of null or "", the result is "".
     */
    public String getCNE() {
        if (cne != null && !cne.equals("")) {
            return cne;
        }
        return "";
    }

    /**
     * Applies the same test as getCNE, so a false result here means getCNE() returns the empty
     * string.
     */
    public boolean isCNE() {
        return cne != null && !cne.equals("");
    }

    public String getParticipantID(){
        return this.currentParticipantid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
