/*
 * Serializable pair of a line ID and a result string, both defaulting to ""; RealtimeManager
 * stores lists of it in LineDetailDataList.
 */
package com.talvonex.realtimebus.model;

import java.io.Serializable;

public class LineDetail implements Serializable {


	private static final long serialVersionUID = -4130610324489389762L;
	private String lineid = "";//线路ID
	private String result = "";

	public String getLineid() {
		return lineid;
	}

	public void setLineid(String lineid) {
		this.lineid = lineid;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
