/*
 * A station on a line, Serializable so it can be saved inside GetOffData. The coordinates are kept
 * as text, and type has a setter only. stationInTraceIndex and distance are filled in after
 * construction, since neither constructor sets them.
 */
package com.talvonex.realtimebus.model;

import java.io.Serializable;

public class Station implements Serializable {

	private static final long serialVersionUID = -4130610324489389762L;
	private String id = "";//站点ID
	private String name = "";//站点名称
	/**
	 * Strings that the no-argument constructor leaves null, unlike id and name, which start as "".
	 */
	private String lat;//纬度
	private String lon;//经度
	private String type;//LINE或STOP
	/**
	 * -1 until the station is placed on the trace, as CarPos does for an unknown index.
	 */
	private int stationInTraceIndex = -1;
	/**
	 * 0 until setDistance is called.
	 */
	private double distance;

	public Station() {

	}

	public Station(String id, String name, String lat, String lon) {
		this.id = id;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStationInTraceIndex() {
		return stationInTraceIndex;
	}

	public void setStationInTraceIndex(int stationInTraceIndex) {
		this.stationInTraceIndex = stationInTraceIndex;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

}
