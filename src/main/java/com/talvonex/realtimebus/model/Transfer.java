/*
 * Serializable description of one line used in a transfer: line name and ID, start and end station
 * IDs, a station count and a line end value. All fields default to "", so getters never return
 * null unless a setter was given null. stationNum is text and must be parsed to use as a number.
 */
package com.talvonex.realtimebus.model;

import java.io.Serializable;

public class Transfer  implements Serializable{
	private static final long serialVersionUID = -4130610324489389762L;
	private String lineName = "";//线路名称
	private String stationNum = "";//站点数量
	private String endStationID = "";//终点站ID
	private String lineID = "";//线路ID
	private String startStationID = "";//起点站ID
	private String lineEnd = "";
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getStationNum() {
		return stationNum;
	}
	public void setStationNum(String stationNum) {
		this.stationNum = stationNum;
	}
	public String getEndStationID() {
		return endStationID;
	}
	public void setEndStationID(String endStationID) {
		this.endStationID = endStationID;
	}
	public String getLineID() {
		return lineID;
	}
	public void setLineID(String lineID) {
		this.lineID = lineID;
	}
	public String getStartStationID() {
		return startStationID;
	}
	public void setStartStationID(String startStationID) {
		this.startStationID = startStationID;
	}
	public String getLineEnd() {
		return lineEnd;
	}
	public void setLineEnd(String lineEnd) {
		this.lineEnd = lineEnd;
	}
	
	
}
