/*
 * Serializable so a list of favourites can be saved through FileUtils. name starts as "",
 * locationName and stationId start as null, and the coordinates start at 0.
 */
package com.talvonex.realtimebus.model;

import java.io.Serializable;

/**
 * A favourite place, or the start or end point of a route search.
 */
public class StationCollect implements Serializable {

	private static final long serialVersionUID = -4130610324489389762L;
	private String name = "";//用户标签或线路名称
	private String locationName;//地点名称
	private String stationId;//站点ID
	/**
	 * Doubles here, whereas Station keeps its coordinates as strings.
	 */
	private double lon;
	private double lat;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

}
