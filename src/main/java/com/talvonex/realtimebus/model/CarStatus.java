/*
 * Carries one bus's reported state as plain strings: stop flag, bus ID, previous, next and current
 * station IDs, longitude, latitude and status.
 */
package com.talvonex.realtimebus.model;

/**
 * 车子状态
 */
public class CarStatus {
	/**
	 * All fields default to "", so getters return null only after a setter was given null.
	 * isOnStop is a String here, not a boolean as in CarPos, and lon and lat must be parsed before
	 * use.
	 */
	private String isOnStop = "";
	private String busID = "";//线路busId
	private String prevStationID = "";//上一站信息
	private String nextStationID = "";//下一站信息
	private String currentStationID = "";
	private String lon = "";
	private String lat = "";
	private String status = "";
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getIsOnStop() {
		return isOnStop;
	}
	public void setIsOnStop(String isOnStop) {
		this.isOnStop = isOnStop;
	}
	public String getBusID() {
		return busID;
	}
	public void setBusID(String busID) {
		this.busID = busID;
	}
	public String getPrevStationID() {
		return prevStationID;
	}
	public void setPrevStationID(String prevStationID) {
		this.prevStationID = prevStationID;
	}
	public String getNextStationID() {
		return nextStationID;
	}
	public void setNextStationID(String nextStationID) {
		this.nextStationID = nextStationID;
	}
	public String getCurrentStationID() {
		return currentStationID;
	}
	public void setCurrentStationID(String currentStationID) {
		this.currentStationID = currentStationID;
	}

}
