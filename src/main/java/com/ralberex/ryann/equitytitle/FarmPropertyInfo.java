/*
 * Carries one property's data between screens: address, owner, room and area figures, sale
 * details, map coordinates, marker images and the excluded and visibility flags. It is Parcelable,
 * so it can travel in an Intent or Bundle. writeToParcel writes the fields in a fixed order and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. Objects
 * sort by likelytosellMatrix through compareTo.
 */
package com.ralberex.ryann.equitytitle;

import android.os.Parcel;
import android.os.Parcelable;

public class FarmPropertyInfo implements Parcelable, Comparable<FarmPropertyInfo> {
    private String address1;
    private String address2;
    private String owner;
    private String status;
    private String apn;
    /**
     * Bedrooms and bathrooms are doubles so fractional counts such as 2.5 can be stored.
     */
    private double bedrooms;
    private double bathrooms;
    private int squareFeet;
    private int score;
    private int notes;
    private String ownerOccupied;
    private String farmPropId;
    private String city;
    private String state;
    private String zip;
    private String saleDate;
    /**
     * Coordinates are kept as strings; callers must parse them before using them as numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * lotArea is only meaningful together with lotAreaUnit; both travel as strings.
     */
    private String lotArea;
    private String lotAreaUnit;
    private String yearBuilt;
    private String zoning;
    private String rooms;
    private String pool;
    private String numofstory;
    private String salesPrice;
    private String salespriceCode;
    private String lastrefresh;
    private String usecode;
    /**
     * Stored as plain ints and parcelled with writeInt.
     */
    private int markerImage, grayImage;
    /**
     * The flags are the strings "true" and "false", not booleans; a new object starts not excluded
     * and visible.
     */
    private String excluded = "false";
    private String visibility = "true";
    /**
     * A boxed Double so compareTo can use Double.compareTo; it starts at 0.0 so an object whose
     * matrix is never set still sorts.
     */
    private Double likelytosellMatrix = 0.0;
    private String ffid;

    /**
     * Every field stays null or zero except the three defaulted ones, so setters must fill
     * whatever a screen reads.
     */
    public FarmPropertyInfo(){

    }

    /**
     * Reads the fields in exactly the order and types writeToParcel writes them, e.g. city comes
     * third, right after address2. Moving one read or pairing readInt with a writeDouble shifts
     * every later field to the wrong value, so both methods must be changed together.
     */
    protected FarmPropertyInfo(Parcel in) {
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        owner = in.readString();
        apn = in.readString();
        status = in.readString();
        bedrooms = in.readDouble();
        bathrooms = in.readDouble();
        squareFeet = in.readInt();
        score = in.readInt();
        notes = in.readInt();
        ownerOccupied = in.readString();
        farmPropId = in.readString();
        saleDate = in.readString();
        lotArea = in.readString();
        lotAreaUnit = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        yearBuilt = in.readString();
        zoning = in.readString();
        rooms = in.readString();
        pool = in.readString();
        numofstory = in.readString();
        salesPrice = in.readString();
        salespriceCode = in.readString();
        lastrefresh = in.readString();
        markerImage = in.readInt();
        grayImage = in.readInt();
        excluded = in.readString();
        visibility = in.readString();
        likelytosellMatrix = in.readDouble();
        usecode = in.readString();
        ffid = in.readString();
    }

    /**
     * Fills only the list fields; city, coordinates, sale data, ffid and the rest stay null or
     * zero until set.
     */
    public FarmPropertyInfo(String address1, String address2, String owner, String status, double bedroom,
                            double bathroom, int squareFeet, int score,int notes, String ownerOccupied,String farmPropId) {
        this.address1 = address1;
        this.address2 = address2;
        this.owner = owner;
        this.status = status;
        this.bedrooms = bedroom;
        this.bathrooms = bathroom;
        this.squareFeet = squareFeet;
        this.score = score;
        this.notes = notes;
        this.ownerOccupied = ownerOccupied;
        this.farmPropId = farmPropId;
    }

    public String getLastrefresh(){
        return lastrefresh;
    }

    public void setLastrefresh(String lastrefresh) {
        this.lastrefresh = lastrefresh;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setLatitude(String latitude){this.latitude = latitude;}

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude){this.longitude = longitude;}

    public String getLongitude() {
        return longitude;
    }

    /**
     * Returns "" instead of null, so callers can display or concatenate the price without a null
     * check.
     */
    public String getSalesPrice() {
        if (salesPrice == null)
            return "";
        return salesPrice;
    }

    public void setSalesPrice(String salesPrice) {
        this.salesPrice = salesPrice;
    }

    public void setSaleDate(String saleDate) {this.saleDate=saleDate;}

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getFarmPropId() {
        return farmPropId;
    }

    public void setFarmPropId(String farmPropId) {
        this.farmPropId = farmPropId;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getBedrooms() {
        return bedrooms;
    }

    public void setBedrooms(double bedrooms) {
        this.bedrooms = bedrooms;
    }

    public double getBathrooms() {
        return bathrooms;
    }

    public void setBathrooms(double bathrooms) {
        this.bathrooms = bathrooms;
    }

    public int getSquareFeet() {
        return squareFeet;
    }

    public void setSquareFeet(int squareFeet) {
        this.squareFeet = squareFeet;
    }

    public String getOwnerOccupied() {
        return ownerOccupied;
    }

    public void setOwnerOccupied(String ownerOccupied) {
        this.ownerOccupied = ownerOccupied;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getNotes() {
        return notes;
    }

    public void setNotes(int notes) {
        this.notes = notes;
    }

    public String getFfid() {
        return ffid;
    }

    public void setFfid(String ffid) {
        this.ffid = ffid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(owner);
        dest.writeString(apn);
        dest.writeString(status);
        dest.writeDouble(bedrooms);
        dest.writeDouble(bathrooms);
        dest.writeInt(squareFeet);
        dest.writeInt(score);
        dest.writeInt(notes);
        dest.writeString(ownerOccupied);
        dest.writeString(farmPropId);
        dest.writeString(saleDate);
        dest.writeString(lotArea);
        dest.writeString(lotAreaUnit);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(yearBuilt);
        dest.writeString(zoning);
        dest.writeString(rooms);
        dest.writeString(pool);
        dest.writeString(numofstory);
        dest.writeString(salesPrice);
        dest.writeString(salespriceCode);
        dest.writeString(lastrefresh);
        dest.writeInt(markerImage);
        dest.writeInt(grayImage);
        dest.writeString(excluded);
        dest.writeString(visibility);
        dest.writeDouble(likelytosellMatrix);
        dest.writeString(usecode);
        dest.writeString(ffid);
    }

    @Override
    public int compareTo(FarmPropertyInfo f) {
        return getLikelytosellMatrix().compareTo(f.getLikelytosellMatrix());
    }

    /**
     * Android finds this static field by name to rebuild objects from a Parcel; createFromParcel
     * delegates to the Parcel constructor and newArray sizes typed arrays.
     */
    public static final Creator<FarmPropertyInfo> CREATOR = new Creator<FarmPropertyInfo>() {
        @Override
        public FarmPropertyInfo createFromParcel(Parcel in) {
            return new FarmPropertyInfo(in);
        }

        @Override
        public FarmPropertyInfo[] newArray(int size) {
            return new FarmPropertyInfo[size];
        }
    };

    public String getSaleDate() {
        return saleDate;
    }

    public String getLotArea() {
        return lotArea;
    }

    public void setLotArea(String lotArea) {
        this.lotArea = lotArea;
    }

    public String getLotAreaUnit() {
        return lotAreaUnit;
    }

    public void setLotAreaUnit(String lotAreaUnit) {
        this.lotAreaUnit = lotAreaUnit;
    }

    public String getYearBuilt() {
        return yearBuilt;
    }

    public void setYearBuilt(String yearBuilt) {
        this.yearBuilt = yearBuilt;
    }

    public String getZoning() {
        return zoning;
    }

    public void setZoning(String zoning) {
        this.zoning = zoning;
    }

    public String getRooms() {
        return rooms;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
    }

    public String getPool() {
        return pool;
    }

    public void setPool(String pool) {
        this.pool = pool;
    }

    public String getNumofstory() {
        return numofstory;
    }

    public void setNumofstory(String numofstory) {
        this.numofstory = numofstory;
    }

    public String getUsecode() {
        return usecode;
    }

    public void setUsecode(String usecode) {
        this.usecode = usecode;
    }

    public String getSalespriceCode() {
        return salespriceCode;
    }

    public void setSalespriceCode(String salespriceCode){this.salespriceCode=salespriceCode;}

    public int getMarkerImage() {
        return markerImage;
    }

    public void setMarkerImage(int markerImage) {
        this.markerImage = markerImage;
    }

    public int getGrayImage() {
        return grayImage;
    }

    public void setGrayImage(int grayImage) {
        this.grayImage = grayImage;
    }

    public String getExcluded() {
        return excluded;
    }

    public void setExcluded(String excluded) {
        this.excluded = excluded;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public Double getLikelytosellMatrix() {
        return likelytosellMatrix;
    }

    public void setLikelytosellMatrix(Double likelytosellMatrix){this.likelytosellMatrix=likelytosellMatrix;}
}
