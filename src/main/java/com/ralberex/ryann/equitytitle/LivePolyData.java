/*
 * A parcelable record for one named map polygon (a "poly") and its area figures, such as
 * subdivision, tract, neighborhood, property count, owner-occupancy and turnover rates and zip
 * code, all held as strings. Values are set one at a time through the no-argument constructor and
 * setters, or rebuilt from a Parcel. writeToParcel and the Parcel constructor move only the
 * seventeen strings they list, in one shared order. That lets an instance pass between Android
 * components inside an Intent or Bundle.
 */
package com.ralberex.ryann.equitytitle;

import android.os.Parcel;
import android.os.Parcelable;

public class LivePolyData implements Parcelable{
    private String polyID;
    private String dateadded;
    /**
     * Holds the polygon's shape as one string. Nothing in this class parses it.
     */
    private String shapestr;
    private String addedby;
    private String dateedited;
    private String editedby;
    private String polycolor;
    private String polyname;
    private String subdivisionname;
    private String tractname;
    private String neighborhood;
    /**
     * Counts and rates are kept as text, so callers parse them before doing any arithmetic.
     */
    private String totalproperties	;
    private String owenerOccRate;
    private String turnoverRate;
    private String lastdateupdate;
    private String zipcode;
    private String polytype;
    /**
     * A flag set only through setDrawnOnMap. It is not part of the parcel.
     */
    private boolean drawnOnMap;
    private String lastrefreshdate;
    /**
     * Coordinates are strings too, and, like lastrefreshdate, they are not part of the parcel.
     */
    private String latitude;
    private String longitude;
    public boolean isDrawnOnMap() {
        return drawnOnMap;
    }

    public void setDrawnOnMap(boolean drawnOnMap) {
        this.drawnOnMap = drawnOnMap;
    }

    /**
     * Leaves every field null and drawnOnMap false, so callers fill it through the setters.
     */
    public LivePolyData() {
    }

    public String getLastrefreshdate() {
        return lastrefreshdate;
    }

    public void setLastrefreshdate(String lastrefreshdate) {
        this.lastrefreshdate = lastrefreshdate;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPolyID() {
        return polyID;
    }

    public void setPolyID(String polyID) {
        this.polyID = polyID;
    }

    public String getDateadded() {
        return dateadded;
    }

    public void setDateadded(String dateadded) {
        this.dateadded = dateadded;
    }

    public String getShapestr() {
        return shapestr;
    }

    public void setShapestr(String shapestr) {
        this.shapestr = shapestr;
    }

    public String getAddedby() {
        return addedby;
    }

    public void setAddedby(String addedby) {
        this.addedby = addedby;
    }

    public String getDateedited() {
        return dateedited;
    }

    public void setDateedited(String dateedited) {
        this.dateedited = dateedited;
    }

    public String getEditedby() {
        return editedby;
    }

    public void setEditedby(String editedby) {
        this.editedby = editedby;
    }

    public String getPolycolor() {
        return polycolor;
    }

    public void setPolycolor(String polycolor) {
        this.polycolor = polycolor;
    }

    public String getPolyname() {
        return polyname;
    }

    public void setPolyname(String polyname) {
        this.polyname = polyname;
    }

    public String getSubdivisionname() {
        return subdivisionname;
    }

    public void setSubdivisionname(String subdivisionname) {
        this.subdivisionname = subdivisionname;
    }

    public String getTractname() {
        return tractname;
    }

    public void setTractname(String tractname) {
        this.tractname = tractname;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getTotalproperties() {
        return totalproperties;
    }

    public void setTotalproperties(String totalproperties) {
        this.totalproperties = totalproperties;
    }

    public String getOwenerOccRate() {
        return owenerOccRate;
    }

    public void setOwenerOccRate(String owenerOccRate) {
        this.owenerOccRate = owenerOccRate;
    }

    public String getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(String turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public String getLastdateupdate() {
        return lastdateupdate;
    }

    public void setLastdateupdate(String lastdateupdate) {
        this.lastdateupdate = lastdateupdate;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getPolytype() {
        return polytype;
    }

    public void setPolytype(String polytype) {
        this.polytype = polytype;
    }


    /**
     * Parcel strings carry no names, so each read here must match the write at the same position
     * in writeToParcel. Adding, removing or reordering a field in only one of the two lists shifts
     * every later value into the wrong field.
     */
    protected LivePolyData(Parcel in) {
        polyID = in.readString();
        dateadded = in.readString();
        shapestr = in.readString();
        addedby = in.readString();
        dateedited = in.readString();
        editedby = in.readString();
        polycolor = in.readString();
        polyname = in.readString();
        subdivisionname = in.readString();
        tractname = in.readString();
        neighborhood = in.readString();
        totalproperties = in.readString();
        owenerOccRate = in.readString();
        turnoverRate = in.readString();
        lastdateupdate = in.readString();
        zipcode = in.readString();
        polytype = in.readString();
    }

    /**
     * Writes the seventeen strings in the order the Parcel constructor reads them. Null fields are
     * written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(polyID);
        dest.writeString(dateadded);
        dest.writeString(shapestr);
        dest.writeString(addedby);
        dest.writeString(dateedited);
        dest.writeString(editedby);
        dest.writeString(polycolor);
        dest.writeString(polyname);
        dest.writeString(subdivisionname);
        dest.writeString(tractname);
        dest.writeString(neighborhood);
        dest.writeString(totalproperties);
        dest.writeString(owenerOccRate);
        dest.writeString(turnoverRate);
        dest.writeString(lastdateupdate);
        dest.writeString(zipcode);
        dest.writeString(polytype);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<LivePolyData> CREATOR = new Creator<LivePolyData>() {
        @Override
        public LivePolyData createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in writeToParcel's
            // order.
            return new LivePolyData(in);
        }

        @Override
        public LivePolyData[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the platform to fill.
            return new LivePolyData[size];
        }
    };
}
