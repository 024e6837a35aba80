/*
 * Holds the logged-in user's name and type; both are null until set.
 */
package com.talvonex.realtimebus.model;

/**
 * An empty or null type means no one is logged in.
 */
public class User {

	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
