/*
 * Serializable record of one bus line: name, terminal, ID, direction, first and last times, the
 * same times for the opposite direction, timetable status for both directions, the opposite line's
 * ID, the start station name and a range flag. RealtimeManager saves and loads lists of it as the
 * collected lines.
 */
package com.talvonex.realtimebus.model;

import java.io.Serializable;

public class Line implements Serializable {


	/**
	 * Changing this value makes instances saved earlier through Java serialization unreadable;
	 * LineDetail and Transfer use the same number, which is allowed because each class checks only
	 * its own.
	 */
	private static final long serialVersionUID = -4130610324489389762L;
	private String name;//线路名称
	private String terminal;//终点
	private String id;//ID号
	private String directionType = "";//运行方向
	private String startTime = "";//始发时间
	private String endTime = "";//末班时间

	private String opposeStartTime = "";//对向始发时间
	private String opposeEndTime = "";//对向末班时间
	/**
	 * Unlike the fields set to "", lineStartStationName, opposeId, name, terminal and id stay null
	 * until set.
	 */
	private String lineStartStationName ;//线路起始站点名称

	private String busTimeTableStatus = "";

	private String opposeIdBusTimeTableStatus = "";

	private String opposeId ;//线路对向ID号

	private String isHaveRange = "";

	public String getIsHaveRange() {
		return isHaveRange;
	}
	public void setIsHaveRange(String isHaveRange) {
		this.isHaveRange = isHaveRange;
	}

	public String getBusTimeTableStatus() {
		return busTimeTableStatus;
	}
	public void setBusTimeTableStatus(String busTimeTableStatus) {
		this.busTimeTableStatus = busTimeTableStatus;
	}

	public String getOpposeIdBusTimeTableStatus() {
		return opposeIdBusTimeTableStatus;
	}
	public void setOpposeIdBusTimeTableStatus(String opposeIdBusTimeTableStatus) {
		this.opposeIdBusTimeTableStatus = opposeIdBusTimeTableStatus;
	}

	public String getOpposeStartTime() {
		return opposeStartTime;
	}

	public void setOpposeStartTime(String opposeStartTime) {
		this.opposeStartTime = opposeStartTime;
	}

	public String getOpposeEndTime() {
		return opposeEndTime;
	}

	public void setOpposeEndTime(String opposeEndTime) {
		this.opposeEndTime = opposeEndTime;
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



	/**
	 * getOppseId and setOppseId read and write the opposeId field.
	 */
	public String getOppseId() {
		return opposeId;
	}

	public void setOppseId(String oppseId) {
		this.opposeId = oppseId;
	}



	public String getLineStartStationName() {
		return lineStartStationName;
	}

	public void setLineStartStationName(String lineStartStationName) {
		this.lineStartStationName = lineStartStationName;
	}



	public String getDirectionType() {
		return directionType;
	}

	public void setDirectionType(String directionType) {
		this.directionType = directionType;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTerminal() {
		return terminal;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Line() {

	}
	/**
	 * Sets only name, terminal and id; every other field keeps its default, either "" or null.
	 */
	public Line(String name,String terminal,String id) {
		this.name = name;
		this.terminal = terminal;
		this.id = id;
	}


}
