/*
 * Holds one notice's fields as strings. id, level and pubUser can be set but have no getters, so
 * only title, content, pubTime and linkUrl are ever read back.
 */
package com.talvonex.realtimebus.model;

/**
 * One notice from the server's "notifys" list.
 */
public class NotifyData {

	private String title;
	private String content;
	private String id;
	private String level;
	private String pubUser;
	/**
	 * Shown in the list row as given, with no parsing or formatting.
	 */
	private String pubTime;
	private String linkUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setPubUser(String pubUser) {
		this.pubUser = pubUser;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

}
