// Stand-in for the Baidu location SDK's LocationClientOption: the stand-in client always reports
// GPS fixes in bd09ll, so the settings are accepted and not used.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Device_Sensors
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
