/*
 * Serializable so FileUtils can save route favourites. For that write to work, every Transfer in
 * list must be serializable too.
 */
package com.talvonex.realtimebus.model;

import java.io.Serializable;
import java.util.List;

/**
 * One route plan: its legs, total stop count, and the start and end names saved with a favourite.
 */
public class TransferList implements Serializable {

	private static final long serialVersionUID = -4130610324489389762L;
	/**
	 * The total stop count is kept as text, not as a number.
	 */
	private String value = "";//总站数
	private List<Transfer> list;
	/**
	 * Empty until set, as are endPos and value.
	 */
	private String startPos = "";//起始地
	private String endPos = "";//目的地

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<Transfer> getList() {
		return list;
	}

	public void setList(List<Transfer> list) {
		this.list = list;
	}

	public String getStartPos() {
		return startPos;
	}

	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}

	public String getEndPos() {
		return endPos;
	}

	public void setEndPos(String endPos) {
		this.endPos = endPos;
	}

}
