// Stand-in for the Baidu search SDK's SearchResult (Baidu's server is not rebuilt): the error code of an answer.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	/**
	 * Every answer here carries NO_ERROR, while the Baidu SDK also reports failures such as
	 * RESULT_NOT_FOUND.
	 */
	public ERRORNO error = ERRORNO.NO_ERROR;
}
