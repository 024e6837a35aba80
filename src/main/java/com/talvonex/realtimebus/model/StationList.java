/*
 * Pairs a line id with the stations on it; both are null until set, and the list is stored by
 * reference.
 */
package com.talvonex.realtimebus.model;

import java.util.List;

/**
 * The stations of one transfer leg.
 */
public class StationList {

	private String lineId;
	private List<Station> stations;

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public List<Station> getStations() {
		return stations;
	}

	public void setStations(List<Station> stations) {
		this.stations = stations;
	}

}
