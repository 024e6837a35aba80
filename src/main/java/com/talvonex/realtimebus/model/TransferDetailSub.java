/*
 * Both fields start as "" and are null only if set that way. result is stored as text and is not
 * parsed here.
 */
package com.talvonex.realtimebus.model;

/**
 * One transfer leg's path id and the whole response JSON text for it.
 */
public class TransferDetailSub {

	private String pathID = "";
	private String result = "";

	public String getPathID() {
		return pathID;
	}

	public void setPathID(String pathID) {
		this.pathID = pathID;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
