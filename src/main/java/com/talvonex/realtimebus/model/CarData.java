/*
 * Holds a line's live bus figures as the caller sets them. Every getter returns the stored value
 * with no checks, copies or derived values, so each list is shared with whoever set it.
 */
package com.talvonex.realtimebus.model;

import java.util.List;

/**
 * The latest bus figures of a line, passed from the line screen to the bus notice list.
 */
public class CarData {

	private List<Integer> carDistanceToStationList;//车辆距本站的站数
	/**
	 * Kept beside the distance list; nothing here ties the lengths or order of the two lists
	 * together.
	 */
	private List<CarPos> carPosList;
	private double averageTime;//分钟
	/**
	 * The times, price and station names are kept as the text given, never parsed.
	 */
	private String startTime;
	private String endTime;
	private String price;
	private String startStation;
	private String endStation;
	/**
	 * 1-based, so the first station is 1; 0 is the value before any set.
	 */
	private int currentStation;//当前站序号,从1开始

	public List<Integer> getCarDistanceToStationList() {
		return carDistanceToStationList;
	}

	public void setCarDistanceToStationList(List<Integer> carDistanceToStationList) {
		this.carDistanceToStationList = carDistanceToStationList;
	}

	public List<CarPos> getCarPosList() {
		return carPosList;
	}

	public void setCarPosList(List<CarPos> carPosList) {
		this.carPosList = carPosList;
	}

	public double getAverageTime() {
		return averageTime;
	}

	public void setAverageTime(double averageTime) {
		this.averageTime = averageTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public int getCurrentStation() {
		return currentStation;
	}

	public void setCurrentStation(int currentStation) {
		this.currentStation = currentStation;
	}

}
