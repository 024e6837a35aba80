/*
 * Groups picture URLs and times with a bus ID and description. setUrls and setTimes append one
 * entry instead of replacing, and the getters return the live lists, so caller edits change this
 * object.
 */
package com.talvonex.realtimebus.model;

import java.util.ArrayList;
import java.util.List;

public class PicType {
	private List<String> urls = new ArrayList<String>();// 图片存放URL
	private String busID = "";
	private List<String> times = new ArrayList<String>();// 图片时间
	private String busDesc = "";// 描述

	public String getBusID() {
		return busID;
	}

	public void setBusID(String busID) {
		this.busID = busID;
	}

	public String getBusDesc() {
		return busDesc;
	}

	public void setBusDesc(String busDesc) {
		this.busDesc = busDesc;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(String url) {
		this.urls.add(url);
	}

	public List<String> getTimes() {
		return times;
	}

	public void setTimes(String time) {
		this.times.add(time);
	}

}
