/*
 * Parcelable value holder for one property record: twenty nullable string fields for address,
 * owner, APN, coordinates, county, dates, codes, IDs and cache values. Three constructors fill
 * different subsets and leave every other field null, so callers must know which fields a given
 * constructor sets; the no-argument constructor sets none. The Parcel constructor and
 * writeToParcel handle all twenty fields in one fixed order. That is how the object passes through
 * the "propObj" intent extra and the fragment arguments elsewhere in the app.
 */
package com.ralberex.ryann.equitytitle;

import android.os.Parcel;
import android.os.Parcelable;

public class PropertyInformationValues implements Parcelable{
    private String address1 ;
    private String address2 ;
    private String city ;
    private String state ;
    private String zip;
    private String owner ;
    private String apn ;
    /**
     * lat and lng are set only by the twelve-argument constructor or by their setters.
     */
    private String lat;
    private String lng;
    private String county;
    private String dateAdded;
    private String profileAdded;
    private String netAdvantageAdded;
    private String prodCode;
    private String fips;
    /**
     * profileType is set only through its setter; no constructor takes it.
     */
    private String profileType;
    private String propID;
    private String propCache;
    private String netadvquick;
    /**
     * Read by PropTaxReportActivity. When it is null or empty, that activity asks the server to
     * build a tax report; any other value goes into the report URL as pc.
     */
    private String proptaxrepcache;

    public String getProdCode() {
        return prodCode;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getPropCache() {
        return propCache;
    }

    public void setPropCache(String propCache) {
        this.propCache = propCache;
    }

    public String getProfileAdded() {
        return profileAdded;
    }

    public void setProfileAdded(String profileAdded) {
        this.profileAdded = profileAdded;
    }

    public String getNetAdvantageAdded() {
        return netAdvantageAdded;
    }

    public void setNetAdvantageAdded(String netAdvantageAdded) {
        this.netAdvantageAdded = netAdvantageAdded;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public String getPropID() {
        return propID;
    }

    public void setPropID(String propID) {
        this.propID = propID;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getFips() {
        return fips;
    }

    public void setFips(String fips) {
        this.fips = fips;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getProptaxrepcache() {
        return proptaxrepcache;
    }

    public void setProptaxrepcache(String proptaxrepcache) {
        this.proptaxrepcache = proptaxrepcache;
    }

    public String getNetadvquick() {
        return netadvquick;
    }

    public void setNetadvquick(String netadvquick) {
        this.netadvquick = netadvquick;
    }


    /**
     * Takes owner, APN, fips and county in that order and sets lat and lng. The dates, prodCode,
     * propID and both cache fields stay null.
     */
    public PropertyInformationValues(String propAddress1, String propAddress2, String propCity, String propState, String propZip, String propOwner, String propAPN, String propFips, String propCounty, String propLat, String propLng, String netadvquick) {
        this.address1 = propAddress1;
        this.address2 = propAddress2;
        this.city = propCity;
        this.state = propState;
        this.zip = propZip;
        this.owner = propOwner;
        this.apn = propAPN;
        this.fips = propFips;
        this.county = propCounty;
        this.lat = propLat;
        this.lng = propLng;
        this.netadvquick = netadvquick;
    }

    /**
     * The only constructor that sets the dates, prodCode, propID, propCache and proptaxrepcache.
     * lat, lng and profileType stay null.
     */
    public PropertyInformationValues(String propAddress1, String propAddress2, String propCity, String propState, String propZip, String propOwner, String propAPN, String propFips, String propCounty, String dateAdded, String profileAdded, String netAdvantageAdded, String prodCode, String propID, String propCache, String netadvquick, String proptaxrepcache) {
        this.address1 = propAddress1;
        this.address2 = propAddress2;
        this.city = propCity;
        this.state = propState;
        this.zip = propZip;
        this.owner = propOwner;
        this.apn = propAPN;
        this.fips = propFips;
        this.county = propCounty;
        this.dateAdded = dateAdded;
        this.profileAdded = profileAdded;
        this.netAdvantageAdded = netAdvantageAdded;
        this.prodCode = prodCode;
        this.propID = propID;
        this.propCache = propCache;
        this.netadvquick = netadvquick;
        this.proptaxrepcache = proptaxrepcache;
    }

    public PropertyInformationValues(){

    }

    /**
     * Parameter order differs from the other constructors: county comes before APN, and owner
     * follows APN. Arguments (…, "C", "A1", "W", …) at those three slots set county C, apn A1 and
     * owner W. Fips, lat, lng and the date and cache fields stay null.
     */
    public PropertyInformationValues(String propAddress1, String propAddress2, String propCity, String propState, String propZip, String propCounty, String propAPN, String propOwner, String propID, String netadvquick) {
        this.address1 = propAddress1;
        this.address2 = propAddress2;
        this.city = propCity;
        this.state = propState;
        this.zip = propZip;
        this.county = propCounty;
        this.apn = propAPN;
        this.owner = propOwner;
        this.propID = propID;
        this.netadvquick = netadvquick;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must change both methods, or each later field receives its neighbour's value. Null
     * strings come back as null.
     */
    protected PropertyInformationValues(Parcel in) {
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        owner = in.readString();
        apn = in.readString();
        lat = in.readString();
        lng = in.readString();
        county = in.readString();
        dateAdded = in.readString();
        profileAdded = in.readString();
        netAdvantageAdded = in.readString();
        prodCode = in.readString();
        fips = in.readString();
        profileType = in.readString();
        propID = in.readString();
        propCache = in.readString();
        netadvquick = in.readString();
        proptaxrepcache = in.readString();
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
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(county);
        dest.writeString(dateAdded);
        dest.writeString(profileAdded);
        dest.writeString(netAdvantageAdded);
        dest.writeString(prodCode);
        dest.writeString(fips);
        dest.writeString(profileType);
        dest.writeString(propID);
        dest.writeString(propCache);
        dest.writeString(netadvquick);
        dest.writeString(proptaxrepcache);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this public static CREATOR field to rebuild instances, such as when the report
     * activity reads its "propObj" extra or the fragment reads its arguments.
     */
    public static final Creator<PropertyInformationValues> CREATOR = new Creator<PropertyInformationValues>() {
        @Override
        public PropertyInformationValues createFromParcel(Parcel in) {
            return new PropertyInformationValues(in);
        }

        @Override
        public PropertyInformationValues[] newArray(int size) {
            // Returns an array of nulls of the given size, used when arrays of these objects are
            // unparcelled.
            return new PropertyInformationValues[size];
        }
    };
}
