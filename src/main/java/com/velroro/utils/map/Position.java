/*
 * Serializable holder for one place: name, address parts and latitude and longitude, as filled
 * from a Baidu reverse geocode answer.
 */
package com.velroro.utils.map;

import java.io.Serializable;

/** A named place with its address parts and map coordinates. */
public class Position implements Serializable {
    private String name;
    private String address;
    private String city;
    /**
     * around fills it with the province of the geocode answer.
     */
    private String adminArea;
    private String country;
    /**
     * Degrees, in the coordinate frame of the geocoder that produced the place; 0 until set.
     */
    private double mLatitude;
    private double mLongitude;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getAdminArea() { return adminArea; }
    public void setAdminArea(String adminArea) { this.adminArea = adminArea; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    /**
     * The getter and setter names keep the m prefix of the fields, so callers use getmLatitude and
     * setmLatitude.
     */
    public double getmLatitude() { return mLatitude; }
    public void setmLatitude(double latitude) { mLatitude = latitude; }
    public double getmLongitude() { return mLongitude; }
    public void setmLongitude(double longitude) { mLongitude = longitude; }
}
