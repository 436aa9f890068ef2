/*
 * Model that holds a place's address, city, latitude, longitude, distance and name as private
 * fields.
 */
package com.velroro.circle.beans.dbmodle;

import com.velroro.core.db.modle.BaseDBModle;

/**
 * A place near the user (table TB_NEARBYPOSITION), keyed by name.
 */
public class NearByPositionInfo extends BaseDBModle {
	private String address;
	private String city;
	private double latitude;
	private double longitude;
	private double distance;
	private String name;
}
