/*
 * Holds one farm's name, last-edit text, record count, numeric ID and email-notification setting.
 * It is Parcelable so it can travel in intents or bundles. The order in which writeToParcel writes
 * fields is the order the Parcel constructor reads them back.
 */
package com.ralberex.ryann.equitytitle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object to contain the information about a farm.
 */

public class FarmInfo implements Parcelable{
    /**
     * No check is applied in the constructor or setters; null strings are written to the Parcel
     * and read back as null.
     */
    private String farmName, lastEdited, emailNotification;
    private int farmRecords, farmID;

    /**
     * Takes its values in the same order they are parcelled: name, last edit, records, ID,
     * notification.
     */
    public FarmInfo(String farmName, String lastEdited, int farmRecords, int farmID, String emailNotification){
        this.farmName = farmName;
        this.lastEdited = lastEdited;
        this.farmRecords = farmRecords;
        this.farmID = farmID;
        this.emailNotification = emailNotification;
    }

    public String getEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(String emailNotification) {
        this.emailNotification = emailNotification;
    }
    public void setFarmName(String farmname){
        this.farmName = farmname;
    }
    public void setLastEdited(String lastEdited){
        this.lastEdited = lastEdited;
    }
    public void setFarmRecords(int records){
        this.farmRecords = records;
    }
    public void setFarmID(int farmID){
        this.farmID = farmID;
    }
    public String getFarmName (){return farmName;}
    public String getLastEdited(){return lastEdited;}
    public int getFarmRecords(){return  farmRecords;}
    public int getFarmID(){return farmID;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.farmName);
        dest.writeString(this.lastEdited);
        dest.writeInt(this.farmRecords);
        dest.writeInt(this.farmID);
        // emailNotification is written last, after the two ints, so the Parcel constructor must
        // also read it last.
        dest.writeString(this.emailNotification);
    }

    protected FarmInfo(Parcel in) {
        this.farmName = in.readString();
        this.lastEdited = in.readString();
        this.farmRecords = in.readInt();
        this.farmID = in.readInt();
        this.emailNotification = in.readString();
    }

    /**
     * Required static field that Android uses to recreate FarmInfo instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<FarmInfo> CREATOR = new Parcelable.Creator<FarmInfo>() {
        @Override
        public FarmInfo createFromParcel(Parcel source) {
            return new FarmInfo(source);
        }

        @Override
        public FarmInfo[] newArray(int size) {
            return new FarmInfo[size];
        }
    };
}
