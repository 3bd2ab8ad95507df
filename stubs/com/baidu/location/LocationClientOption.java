// Plain stand-in for the Baidu location SDK's client options: only the scan span changes what the
// stand-in client does.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Ignored; the SDK converts fixes to this system.
	 */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; 0 or less asks for a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
