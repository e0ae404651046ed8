/*
 * Carries one saved farm focus selection between screens as a Parcelable: its ID, name, creation
 * and edit dates, creation type and a record count. The dashboard reads it from an intent extra
 * and uses the ID and name in its request and labels. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, since the Parcel stores no field names.
 */
package com.ralberex.ryann.equitytitle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object used for saved farm focuses
 */
public class FarmFocusObj implements Parcelable {
    private int farmFocusID;
    private String selectionName;
    private String datecreated;
    private String dateedited;
    private String creationType;
    /**
     * Shown by the dashboard next to the focus name as its record count.
     */
    private int recCountParent;

    /**
     * Leaves every field at its default, 0 or null, for callers to fill through the setters.
     */
    public FarmFocusObj(){

    }


    public int getFarmFocusID() {
        return farmFocusID;
    }

    public void setFarmFocusID(int farmFocusID) {
        this.farmFocusID = farmFocusID;
    }

    public String getSelectionName() {
        return selectionName;
    }

    public void setSelectionName(String selectionName) {
        this.selectionName = selectionName;
    }

    public String getDatecreated() {
        return datecreated;
    }

    public void setDatecreated(String datecreated) {
        this.datecreated = datecreated;
    }

    public String getDateedited() {
        return dateedited;
    }

    public void setDateedited(String dateedited) {
        this.dateedited = dateedited;
    }

    public String getCreationType() {
        return creationType;
    }

    public void setCreationType(String creationType) {
        this.creationType = creationType;
    }

    public int getRecCountParent() {
        return recCountParent;
    }

    public void setRecCountParent(int recCountParent) {
        this.recCountParent = recCountParent;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.farmFocusID);
        dest.writeString(this.selectionName);
        dest.writeString(this.datecreated);
        dest.writeString(this.dateedited);
        dest.writeString(this.creationType);
        dest.writeInt(this.recCountParent);
    }

    /**
     * Reads in the same order writeToParcel writes: an int, four strings, then an int. Changing
     * one method without the other shifts every later field.
     */
    protected FarmFocusObj(Parcel in) {
        this.farmFocusID = in.readInt();
        this.selectionName = in.readString();
        this.datecreated = in.readString();
        this.dateedited = in.readString();
        this.creationType = in.readString();
        this.recCountParent = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<FarmFocusObj> CREATOR = new Parcelable.Creator<FarmFocusObj>() {
        @Override
        public FarmFocusObj createFromParcel(Parcel source) {
            return new FarmFocusObj(source);
        }

        @Override
        public FarmFocusObj[] newArray(int size) {
            return new FarmFocusObj[size];
        }
    };
}
