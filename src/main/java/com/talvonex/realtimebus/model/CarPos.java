/*
 * Holds a bus's position on a line as three ints, along with a status text, an on-stop flag and
 * the name of the station the bus is in.
 */
package com.talvonex.realtimebus.model;

/**
 * 车位置信息
 *
 */
public class CarPos {
	/**
	 * The three positions start at -1, which marks a position that has not been set.
	 */
	private int pos = -1;//车的定位点
	private int busPos = -1;//车的位置
	private int busPrevPos = -1;//车之前的位置

	private String status = "";//车的状态
	private boolean isOnStop = false;

	private String carInStationName = "";

	public String getCarInStationName() {
		return carInStationName;
	}
	public void setCarInStationName (String carInStationName) {
		this.carInStationName = carInStationName;
	}

	public int getPos() {
		return pos;
	}
	public String getStatus() {
		return status;
	}
	public boolean isOnStop() {
		return isOnStop;
	}
	public void setOnStop(boolean isOnStop) {
		this.isOnStop = isOnStop;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getBusPos() {
		return busPos;
	}
	public void setBusPos(int busPos) {
		this.busPos = busPos;
	}

	public int getBusPrevPos() {
		return busPrevPos;
	}
	public void setBusPrevPos(int busPrevPos) {
		this.busPrevPos = busPrevPos;
	}



}
