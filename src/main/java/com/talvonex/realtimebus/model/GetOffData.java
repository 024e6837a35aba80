/*
 * One reminder entry, Serializable so FileUtils can save a list of them. The strings default to ""
 * rather than null.
 */
package com.talvonex.realtimebus.model;

import java.io.Serializable;
import java.util.List;

/**
 * One "remind me to get off" entry. destStation is 1-based.
 */
public class GetOffData implements Serializable {

	private static final long serialVersionUID = -4130610324489389762L;
	private String lineId = "";//线路ID
	/**
	 * Defaults to 0, which is below the first valid index of 1.
	 */
	private int destStation;//目的站序号
	private String lineName = "";//线路名称
	private String destStationName = "";//目的站名称
	/**
	 * Serialized with the entry, so Station must stay Serializable, which it is.
	 */
	private List<Station> stationList;
	/**
	 * Saved with the entry too; only MyTimer's cancel flag survives a write and a read back.
	 */
	private MyTimer timer;

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public int getDestStation() {
		return destStation;
	}

	public void setDestStation(int destStation) {
		this.destStation = destStation;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getDestStationName() {
		return destStationName;
	}

	public void setDestStationName(String destStationName) {
		this.destStationName = destStationName;
	}

	public List<Station> getStationList() {
		return stationList;
	}

	public void setStationList(List<Station> stationList) {
		this.stationList = stationList;
	}

	public MyTimer getTimer() {
		return timer;
	}

	public void setTimer(MyTimer timer) {
		this.timer = timer;
	}

}
